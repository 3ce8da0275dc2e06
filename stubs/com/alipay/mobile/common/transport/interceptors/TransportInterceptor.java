// Stand-in for the mPaaS transport core's interceptor interface (TransportInterceptor): sees each request first.
package com.alipay.mobile.common.transport.interceptors;

import java.util.Map;

public interface TransportInterceptor {
    void preRequestInterceptor(String url, Map<String, String> headers);
}
