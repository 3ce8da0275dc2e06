/*
 * Stand-in for Ariver's config service, which serves the container's switches from the mPaaS config server. No
 * config server is here: it holds the values the host puts, and a key it lacks gives the caller's default.
 */
package com.alibaba.ariver.kernel.common.service;

import java.util.concurrent.ConcurrentHashMap;

public class RVConfigService {
    private final ConcurrentHashMap<String, String> configs = new ConcurrentHashMap<>();

    public String getConfig(String key, String defaultValue) {
        String value = configs.get(key);
        return value == null ? defaultValue : value;
    }

    /** The host's config server hands in a value. */
    public void putConfig(String key, String value) {
        configs.put(key, value);
    }
}
