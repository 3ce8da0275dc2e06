// Stand-in for the mPaaS transport core's client-certificate callback (ClientCertificateCallback), which the app
// implements to hand the standard and GM (national crypto) client certificates for a host.
package com.alipay.mobile.common.transport.gm;

import app.gm.GmCertInfo;
import app.gm.StdCertInfo;

public interface ClientCertificateCallback {
    StdCertInfo getStdClientCertInfo(String host);

    GmCertInfo getGmClientCertInfo(String host);
}
