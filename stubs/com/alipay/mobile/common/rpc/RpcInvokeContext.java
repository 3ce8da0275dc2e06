// Stand-in for the mPaaS RPC client's per-proxy invoke context (RpcInvokeContext): the headers that each call of
// the proxy sends.
package com.alipay.mobile.common.rpc;

import java.util.LinkedHashMap;
import java.util.Map;

public class RpcInvokeContext {
    private final Map<String, String> requestHeaders = new LinkedHashMap<>();

    public synchronized void setRequestHeaders(Map<String, String> headers) {
        requestHeaders.clear();
        if (headers != null) {
            requestHeaders.putAll(headers);
        }
    }

    public synchronized Map<String, String> getRequestHeaders() {
        return new LinkedHashMap<>(requestHeaders);
    }
}
