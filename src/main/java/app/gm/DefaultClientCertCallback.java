/*
 * Default callback that answers every host with an empty certificate record whose fields are all
 * null.
 */
package app.gm;

import com.alipay.mobile.common.transport.gm.ClientCertificateCallback;

public class DefaultClientCertCallback implements ClientCertificateCallback {
	@Override
	public StdCertInfo getStdClientCertInfo(String host) {
		return new StdCertInfo();
	}

	@Override
	public GmCertInfo getGmClientCertInfo(String host) {
		return new GmCertInfo();
	}

}
