package com.mpaas.mriver.jsapi.storage;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVConfigService;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

/**
 * The storage bridges' switches, read from the container's config. Without a value each one keeps the bridge's
 * own starting value: no AntKV, tinySource removed, no auto or delayed close, no encryption, default size limits.
 */
public class ConfigCenter {

    private static String getConfig(String key, String def) {
        return RVProxy.get(RVConfigService.class).getConfig(key, def);
    }

    /** JSON object of appId -> {"single": KB per value, "total": MB per app}, or null. */
    public static String getStorageSizeConfig() {
        return getConfig("mriver_storage_size_config", null);
    }

    /** JSON array of the appIds whose storage uses AntKV; "*" for all. */
    public static boolean useAntKVConfig(String appId) {
        JSONArray appIds = JSON.parseArray(getConfig("mriver_storage_antkv_appids", "[]"));
        return appIds != null && (appIds.contains("*") || appIds.contains(appId));
    }

    public static boolean shouldRemoveVelreRiaSource() {
        return Boolean.parseBoolean(getConfig("mriver_storage_remove_tiny_source", "true"));
    }

    public static boolean enableAutoCloseDBConnection() {
        return Boolean.parseBoolean(getConfig("mriver_storage_auto_close_db", "false"));
    }

    public static boolean enableDelayCloseDBConnection() {
        return Boolean.parseBoolean(getConfig("mriver_storage_delay_close_db", "false"));
    }

    public static long getDelayCloseDBTime() {
        return Long.parseLong(getConfig("mriver_storage_delay_close_db_time", "0"));
    }

    public static boolean enableEncryptString() {
        return Boolean.parseBoolean(getConfig("mriver_storage_encrypt_string", "false"));
    }
}
