// Stand-in for the mPaaS config service (com.alipay.mobile.base.config.ConfigService), a host service: h(key) is the
// value the config server sent for key; this stand-in holds none.
package com.alipay.mobile.base.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigService {
    private final Map<String, String> values = new ConcurrentHashMap<>();

    public String h(String key) { return key == null ? null : values.get(key); }

}
