// Stand-in for the mPaaS transport core's per-host cookie values (obfuscated name com.alipay.mobile.common.
// transport.http.i): g keeps the latest name/value pairs of a host.
package com.alipay.mobile.common.transport.http;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class i {
    private static final Map<String, Map<String, String>> HOSTS = new ConcurrentHashMap<>();

    private i() {}

    public static void g(String host, Map<String, String> values) {
        if (host != null) {
            HOSTS.computeIfAbsent(host, h -> new ConcurrentHashMap<>()).putAll(new HashMap<>(values));
        }
    }
}
