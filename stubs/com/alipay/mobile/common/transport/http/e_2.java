// Stand-in for the mPaaS transport core's HTTP client (obfuscated name e_2): an Apache HttpClient with the given
// User-Agent.
package com.alipay.mobile.common.transport.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

public class e_2 extends DefaultHttpClient {
    public static e_2 x(String userAgent) {
        e_2 client = new e_2();
        client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
        return client;
    }
}
