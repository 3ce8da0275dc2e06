/*
 * Looks up configuration values for the app. The checks run in order: an environment provider from
 * EnvProviderHolder, then a process-wide cache, then either the application's manifest meta-data
 * or the map built by MpaasPropertiesUtil. Values found in those fallback sources go into
 * propertyCache, which both lookup paths share, so a key resolved by one path is served from the
 * cache by the other. A non-empty environment value is returned before the cache is consulted on
 * every call. Failures are logged and yield null.
 */
package support.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alipay.android.phone.mobilecommon.dynamicrelease.provider.CustomEnvProvider;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.util.MpaasPropertiesUtil;
import com.alipay.mobile.common.utils.p_2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import env.EnvProviderHolder;

/**
 * mpaas属性读取工具类
 */
public class MpaasProperties {
    public static final String TAG = "MpaasPropertiesUtil";
    public static final String KEY_MPAAS_API = "mpaasapi";
    public static final String KEY_APP_KEY = "appkey";
    public static final String KEY_WORKSPACE_ID = "WorkspaceId";
    public final static String KEY_ALIPUSH_APPID = "ALIPUSH_APPID";
    /**
     * Shared by getMetaData, getMpaasProperty and loadMpaasProperties, and it can hold null
     * values: getMetaData stores null for absent or blank meta-data.
     */
    public static Map<String, String> propertyCache = Collections.synchronizedMap(new HashMap<String, String>());

    public static Map<String, String> getMpaasProperties(Context mContext) {
        return MpaasPropertiesUtil.doGetMpaasProperties(mContext);
    }

    /**
     * 获取推送id
     *
     * @param mContext 上下文
     * @return 返回
     */
    public static String getAlipushAppId(Context mContext) {
        return getMetaData(mContext, KEY_ALIPUSH_APPID);
    }

    public static String getAppKey(Context mContext) {
        return getMetaData(mContext, KEY_APP_KEY);
    }

    /**
     * Returns null when no provider is registered, letting callers fall back to their other
     * sources.
     */
    public static String getEnvValue(String key) {
        CustomEnvProvider customEnvProvider = EnvProviderHolder.getEnvProvider();
        if (customEnvProvider != null) {
            return customEnvProvider.getEnv(key);
        }
        return null;
    }

    public static String getMetaData(Context mContext, String key) {
        String value = getEnvValue(key);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        // Uses containsKey rather than a null check, so a null cached by an earlier miss is
        // returned without reading the manifest again.
        if (propertyCache.containsKey(key)) {
            return propertyCache.get(key);
        }

        try {
            ApplicationInfo info = null;
            try {
                PackageManager pm = mContext.getPackageManager();
                info = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            } catch (Throwable e) {
                LoggerFactory.getTraceLogger().error(TAG, e.toString());
            }
            // If the application info or its meta-data cannot be read, nothing is cached and the
            // next call tries again.
            if (null != info && null != info.metaData) {
                // Bundle.getString yields null for meta-data that is not a string, such as a
                // numeric value, so that case is cached as null too.
                String result = info.metaData.getString(key);
                // Values are trimmed and blank ones become null; for example, " abc " is cached as
                // "abc" and "  " as null.
                if (result != null && !"".equals(result.trim())) {
                    result = result.trim();
                } else {
                    result = null;
                }
                propertyCache.put(key, result);
                return result;
            }
        } catch (Throwable e) {
            p_2.i(TAG, e.toString());
        }
        return null;
    }

    public static String getMpaasProperty(Context ctx, String key) {
        String value = getEnvValue(key);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        if (propertyCache.containsKey(key)) {
            return propertyCache.get(key);
        }

        String val = null;
        try {
            // Loading the whole map also copies every entry into propertyCache.
            Map<String, String> map = loadMpaasProperties(ctx);
            if (map != null) {
                val = map.get(key);
            }
            // Misses are logged but not cached, so each later call for that key reloads the whole
            // map.
            if (val == null) {
                LoggerFactory.getTraceLogger().error(TAG, "" + key + "== null");
            } else {
                propertyCache.put(key, val);
            }
        } catch (Throwable e) {
            p_2.i(TAG, "Mpaas properties load fail. " + e.toString());
        }
        return val;
    }

    public static Map<String, String> loadMpaasProperties(Context ctx) {
        // Locking on the class keeps concurrent loads from running MpaasPropertiesUtil and filling
        // the cache at the same time.
        synchronized (MpaasProperties.class) {
            Map<String, String> result = getMpaasProperties(ctx);
            propertyCache.putAll(result);
            return result;
        }
    }

    public static String getMpaasApi(Context ctx) {
        return getMetaData(ctx, KEY_MPAAS_API);
    }

    public static String getAppIdentifier(Context mContext) {
        // String concatenation turns a missing value into the text null; for example, app key
        // "abc" with no workspace id gives "abc-null".
        return getAppKey(mContext) + "-" + getWorkspaceId(mContext);
    }

    public static String getWorkspaceId(Context mContext) {
        return getMpaasProperty(mContext, KEY_WORKSPACE_ID);
    }

}
