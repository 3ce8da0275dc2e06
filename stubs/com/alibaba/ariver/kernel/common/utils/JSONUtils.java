/*
 * Stand-in for Ariver's JSONUtils: null-safe fastjson reads.
 */
package com.alibaba.ariver.kernel.common.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class JSONUtils {
    public static String getString(JSONObject json, String key, String def) {
        if (json == null || !json.containsKey(key)) {
            return def;
        }
        String value = json.getString(key);
        return value == null ? def : value;
    }

    public static boolean getBoolean(JSONObject json, String key, boolean def) {
        if (json == null || !(json.get(key) instanceof Boolean || json.get(key) instanceof String)) {
            return def;
        }
        return json.getBooleanValue(key);
    }

    public static JSONArray getJSONArray(JSONObject json, String key, JSONArray def) {
        if (json == null || !(json.get(key) instanceof JSONArray)) {
            return def;
        }
        return json.getJSONArray(key);
    }

    /** The object a JSON text holds, or null when the text is empty, not JSON or not an object. */
    public static JSONObject parseObject(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return JSON.parseObject(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static long getLong(JSONObject json, String key, long def) {
        if (json == null || !(json.get(key) instanceof Number || json.get(key) instanceof String)) {
            return def;
        }
        try {
            return json.getLongValue(key);
        } catch (RuntimeException e) {
            return def;
        }
    }
}
