// Stand-in for the mPaaS RPC client's configuration (com.alipay.mobile.common.rpc.Config), a host interface: the
// gateway URL, the transport that sends a request, extra request headers, the response headers, the app key.
package com.alipay.mobile.common.rpc;

import com.alipay.mobile.common.transport.Transport;
import com.alipay.mobile.common.transport.http.HttpUrlHeader;
import com.alipay.mobile.common.transport.http.s_2;

public interface Config {
    String getUrl();

    Transport getTransport();

    void addExtHeaders(s_2 request);

    void giveResponseHeader(String operationType, HttpUrlHeader headers);

    String getAppKey();

    boolean isCompress();
}
