/*
 * Stand-in for the Nebula container's H5Utils: null-safe JSON reads and parses, the app context, the main thread,
 * the container's provider registry (providers by interface name), and its cross-origin switches (a resource asks
 * for the header with the query flag nebula_addcors; no chosen image does).
 */
package com.alipay.mobile.nebula.util;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class H5Utils {
    private static final Map<String, Object> PROVIDERS = new ConcurrentHashMap<>();
    private static final Map<String, ExecutorService> EXECUTORS = new ConcurrentHashMap<>();

    /** The container's executor of a kind ("NORMAL", "RPC", ...): one background thread each. */
    public static Executor getExecutor(String type) {
        return EXECUTORS.computeIfAbsent(type, t -> Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "H5-" + t);
            thread.setDaemon(true);
            return thread;
        }));
    }

    public static Context getContext() {
        return ActivityThread.currentApplication();
    }

    public static boolean isMainProcess() {
        Context context = getContext();
        return context != null && context.getPackageName().equals(android.app.Application.getProcessName());
    }

    @SuppressWarnings("unchecked")
    public static <T> T getProvider(String name) {
        return (T) PROVIDERS.get(name);
    }

    public static void setProvider(String name, Object provider) {
        PROVIDERS.put(name, provider);
    }

    public static void runOnMain(Runnable runnable) {
        runOnMain(runnable, 0);
    }

    public static void runOnMain(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    public static String getString(JSONObject json, String key) {
        return getString(json, key, "");
    }

    public static String getString(JSONObject json, String key, String def) {
        if (json == null || !json.containsKey(key)) {
            return def;
        }
        String value = json.getString(key);
        return value == null ? def : value;
    }

    public static String getString(Bundle bundle, String key) {
        String value = bundle == null ? null : bundle.getString(key);
        return value == null ? "" : value;
    }

    public static boolean getBoolean(JSONObject json, String key, boolean def) {
        if (json == null || !(json.get(key) instanceof Boolean || json.get(key) instanceof String)) {
            return def;
        }
        return json.getBooleanValue(key);
    }

    public static int getInt(JSONObject json, String key, int def) {
        try {
            return json == null || json.get(key) == null ? def : json.getIntValue(key);
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static long getLong(JSONObject json, String key, long def) {
        try {
            return json == null || json.get(key) == null ? def : json.getLongValue(key);
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static JSONArray getJSONArray(JSONObject json, String key, JSONArray def) {
        if (json == null || !(json.get(key) instanceof JSONArray)) {
            return def;
        }
        return json.getJSONArray(key);
    }

    public static JSONObject parseObject(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return JSON.parseObject(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static JSONArray parseArray(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return JSON.parseArray(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static float parseFloat(String text) {
        try {
            return TextUtils.isEmpty(text) ? 0 : Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int parseInt(String text) {
        try {
            return TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    /** Whether resources that ask for a cross-origin header get one. */
    public static boolean enableCheckCrossOrigin() {
        return true;
    }

    /** Whether the resource URL asks for a cross-origin header (query flag nebula_addcors). */
    public static boolean containNebulaAddcors(String url) {
        return url != null && android.net.Uri.parse(url).getQueryParameter("nebula_addcors") != null;
    }

    /** Whether the resource URL is an image the page chose that needs a cross-origin header. */
    public static boolean addChooseImageCrossOrigin(String url) {
        return false;
    }
}
