// Stand-in for the mPaaS transport core's readable request type (TransportRequest): URL, method, headers and
// whether the gateway wants it signed.
package com.alipay.mobile.common.transport.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class TransportRequest {
    public String url;
    public String method = "GET";
    public boolean signed;
    public final Map<String, String> headers = new LinkedHashMap<>();

    public TransportRequest(String url) {
        this.url = url;
    }

    public String getUrlString() { return url; }

    public String getMethod() { return method; }

    public void setHeader(String name, String value) { headers.put(name, value); }

    public boolean needsSignature() { return signed; }
}
