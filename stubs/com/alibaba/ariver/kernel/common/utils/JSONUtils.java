/*
 * Stand-in for Ariver's JSONUtils: null-safe fastjson reads.
 */
package com.alibaba.ariver.kernel.common.utils;

import com.alibaba.fastjson.JSONObject;

public class JSONUtils {
    public static String getString(JSONObject json, String key, String def) {
        if (json == null || !json.containsKey(key)) {
            return def;
        }
        String value = json.getString(key);
        return value == null ? def : value;
    }
}
