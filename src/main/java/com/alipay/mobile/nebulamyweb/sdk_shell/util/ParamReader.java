/*
 * Typed read access over an optional parameter map. Every getter goes through getStringOrDefault,
 * which returns a present value in its toString form and treats a null map or a missing key as
 * absent.
 */
package com.alipay.mobile.nebulamyweb.sdk_shell.util;

import java.util.Map;

public class ParamReader {
    public Map<String, Object> params;

    public ParamReader(Map<String, Object> params) {
        this.params = params;
    }

    /**
     * Example: a value of 12 or "12" gives 12, and an absent value gives defaultValue; a
     * non-numeric value makes parseInt throw NumberFormatException to the caller.
     */
    public int getInt(String key, int defaultValue) {
        String value = getStringOrDefault(key, null);
        if (value != null) {
            return Integer.parseInt(value);
        } else {
            return defaultValue;
        }
    }

    public String getString(String key) {
        return getStringOrDefault(key, "");
    }

    public String getStringOrDefault(String key, String defaultValue) {
        if (params != null) {
            Object value = params.get(key);
            if (value != null) {
                return value.toString();
            }
        }
        return defaultValue;
    }
}
