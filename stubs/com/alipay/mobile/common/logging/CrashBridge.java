/*
 * Stand-in for mPaaS's crash bridge: head lines that a crash report carries, kept in order of their keys.
 */
package com.alipay.mobile.common.logging;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CrashBridge {
    private static final Map<String, String> HEAD_INFO = new LinkedHashMap<>();

    private CrashBridge() {
    }

    public static synchronized void addCrashHeadInfo(String key, String value) {
        HEAD_INFO.put(key, value);
    }

    public static synchronized Map<String, String> getCrashHeadInfo() {
        return new LinkedHashMap<>(HEAD_INFO);
    }
}
