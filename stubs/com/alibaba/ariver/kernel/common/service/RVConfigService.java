/*
 * Stand-in for Ariver's config service, which serves the container's switches from the mPaaS config server. No
 * config server is here, so every key gives the caller's default.
 */
package com.alibaba.ariver.kernel.common.service;

import com.alibaba.fastjson.JSONObject;

public class RVConfigService {
    public String getConfig(String key, String defaultValue) {
        return defaultValue;
    }

    public JSONObject getConfigJSONObject(String key) {
        return null;
    }
}
