// Stand-in for the mPaaS transport core's retryable-API registry (obfuscated name w0_2): the gateway marks an API
// retryable (e) or not (i); h tells whether a call of the API may be retried.
package com.alipay.mobile.common.transport.utils;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class w0_2 {
    private static final w0_2 INSTANCE = new w0_2();

    private final Set<String> retryable = ConcurrentHashMap.newKeySet();

    public static w0_2 g() { return INSTANCE; }

    public void e(String api) {
        if (api != null) {
            retryable.add(api);
        }
    }

    public void i(String api) {
        if (api != null) {
            retryable.remove(api);
        }
    }

    public boolean h(String api, String requestId) { return api != null && retryable.contains(api); }
}
