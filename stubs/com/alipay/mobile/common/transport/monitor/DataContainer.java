// Stand-in for the mPaaS transport core's per-request monitor data (a container of named values the monitor
// logs report).
package com.alipay.mobile.common.transport.monitor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataContainer {
    private final Map<String, String> items = new ConcurrentHashMap<>();

    public void putDataItem(String key, String value) {
        if (key != null && value != null) {
            items.put(key, value);
        }
    }

    public String getDataItem(String key) { return key == null ? null : items.get(key); }

    public Map<String, String> snapshot() { return new java.util.HashMap<>(items); }
}
