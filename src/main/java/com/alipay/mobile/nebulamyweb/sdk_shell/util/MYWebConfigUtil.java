package com.alipay.mobile.nebulamyweb.sdk_shell.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.appcenter.util.H5AppUtil;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mywebview.sdk.WebSettings;
import com.alipay.mywebview.sdk.WebViewConfig;
import com.alipay.mywebview.sdk.setup.SdkVersionConstants;

public final class MYWebConfigUtil {
    public static final String TAG = MYWebConfigUtil.class.getSimpleName();
    public static final String LOG_TAG = "MYWebConfigUtil";
    public static final String MIN_SDK_VERSION = "min_sdk_version";
    public static final String MYRENDER = "MY_RENDER";
    public static final String MY_RENDER_HOST_ID = "mwRenderHostId";
    public static final long DEFAULT_RENDER_ANR_TIMEOUT = -1000;
    /**
     * fallback reason for MY_RENDER
     */
    public enum MYRenderFallbackReason {
        UNKNOWN(0),
        PROCESS_CONFIG(1),
        RUNTIME_FALLBACK(2),
        SINGLE_KERNEL(3),
        IN_PROCESS_MODE(4);

        public int reason;

        MYRenderFallbackReason(int reason) {
            this.reason = reason;
        }
    }

    /**
     * check whether configVersion is allow to use in current sdk version
     * @param configVersion min sdk version of config
     * @return true is can use, false if not
     */
    public static boolean isConfigVersionSupported(String configVersion) {
        // Underscores become dots in both versions so they compare as dotted versions, e.g.
        // "1_2_3" becomes "1.2.3".
        String minSdkVersion = (configVersion != null && configVersion.contains("_")) ? configVersion.replace("_", ".") : configVersion;
        String versionName = SdkVersionConstants.PRODUCT_VERSION;
        versionName = (versionName != null && versionName.contains("_")) ? versionName.replace("_", ".") : versionName;
        // A result of zero or below means the config minimum is at or below the running SDK
        // version, so equal versions count as supported.
        return H5AppUtil.compareVersion(minSdkVersion, versionName) <= 0;
    }

    /**
     * precheck whether the MY render should be used
     * @param webViewConfig the default configuration
     * @param h5Page h5 page
     * @param params init param
     * @return should use myRender or not
     */
    public static boolean shouldUseMYRender(WebViewConfig webViewConfig, @Nullable H5Page h5Page, @Nullable Bundle params) {
        return false;
    }

    /**
     * get config, and check need return min sdk version config
     *
     * @param key the config key
     * @param defValue default value
     * @return config value
     */
    public static String getConfig(String key, @Nullable String defValue) {
        // A value without the "min_sdk_version" text is returned as is. Otherwise it must be a
        // JSON object with "min_sdk_version", "value" and "default", e.g.
        // {"min_sdk_version":"1_2","value":"a","default":"b"} gives "a" on SDK 1.2 or later and
        // "b" below it.
        try {
            String value = config.ConfigReader.getConfigValue(key, defValue);
            H5Log.d(TAG, "getConfig key: " + key + ", value: " + value);
            // This is a plain substring search, so any value containing that text is parsed as
            // versioned JSON. If value is null, the call throws and the catch returns defValue.
            if (value.indexOf(MIN_SDK_VERSION) == -1) {
                return value;
            }

            JSONObject jsonObject = H5Utils.parseObject(value);
            if (null == jsonObject) {
                return defValue;
            }
            String minSdkVersion = jsonObject.getString(MIN_SDK_VERSION);

            String retVale = null;
            if (isConfigVersionSupported(minSdkVersion)) {
                retVale = jsonObject.getString("value");
            } else {
                // A missing "default" key yields null here, not defValue.
                retVale = jsonObject.getString("default");
            }

            H5Log.d(TAG, "getConfig key: " + key + ", value: " + retVale + ", minSdkVersion: " + minSdkVersion);
            return retVale;
        } catch (Exception e) {
            H5Log.e(TAG, "getConfig failed, " + e.getMessage());
        }
        return defValue;
    }

    /**
     * get config Boolean, and check need return min sdk version config
     *
     * @param key the config key
     * @param defValue default value in boolean type
     * @return config value in boolean type
     */
    public static boolean getConfigBoolean(String key, boolean defValue) {
        try {
            String value = config.ConfigReader.getConfigValue(key, Boolean.toString(defValue));
            H5Log.d(TAG, "getConfigBoolean key: " + key + ", value: " + value);
            if (value.indexOf(MIN_SDK_VERSION) == -1) {
                // Only "true" in any letter case gives true; any other text gives false even when
                // defValue is true.
                return "true".equalsIgnoreCase(value);
            }

            JSONObject jsonObject = H5Utils.parseObject(value);
            if (null == jsonObject) {
                return defValue;
            }
            String minSdkVersion = jsonObject.getString(MIN_SDK_VERSION);

            boolean retVale = false;
            if (isConfigVersionSupported(minSdkVersion)) {
                // A missing or non-boolean key reads as false, not defValue.
                retVale = jsonObject.getBooleanValue("value");
            } else {
                retVale = jsonObject.getBooleanValue("default");
            }

            H5Log.d(TAG, "getConfigBoolean key: " + key + ", value: " + retVale + ", minSdkVersion: " + minSdkVersion);
            return retVale;
        } catch (Exception e) {
            H5Log.e(TAG, "getConfigBoolean failed, " + e.getMessage());
        }
        return defValue;
    }

    /**
     * get config JSONArray, and check need return min sdk version config
     *
     * @param key the config key
     * @return config value in JSONArray type
     */
    public static JSONArray getConfigJSONArray(String key) {
        // There is no default value here: any exception returns null, so callers must handle null.
        try {
            String value = config.ConfigReader.getConfigValue(key, "");
            H5Log.d(TAG, "getConfigJSONArray key: " + key + ", value: " + value);
            if (value.indexOf(MIN_SDK_VERSION) == -1) {
                return H5Utils.parseArray(value);
            }

            JSONObject jsonObject = H5Utils.parseObject(value);
            String minSdkVersion = jsonObject.getString(MIN_SDK_VERSION);
            H5Log.d(TAG, "getConfigJSONArray key: " + key + ", value: " + value + ", minSdkVersion: " + minSdkVersion);
            if (isConfigVersionSupported(minSdkVersion)) {
                return jsonObject.getJSONArray("value");
            }
            return jsonObject.getJSONArray("default");
        } catch (Exception e) {
            H5Log.e(TAG, "getConfigJSONArray failed, " + e.getMessage());
        }
        return null;
    }

    /**
     * get config JSONObject, and check need return min sdk version config
     *
     * @param key the config key
     * @return config value in JSONObject type
     */
    public static JSONObject getConfigJSONObject(String key) {
        try {
            // If the reader returns null, indexOf throws and the method returns null.
            String value = config.ConfigReader.getConfigValue(key, null);
            H5Log.d(TAG, "getConfigJSONObject key: " + key + ", value: " + value);
            if (value.indexOf(MIN_SDK_VERSION) == -1) {
                return H5Utils.parseObject(value);
            }

            // The versioned form is fetched again as JSON through the reader instead of parsing
            // value.
            JSONObject jsonObject = config.ConfigReader.getConfigJSON(key);
            String minSdkVersion = jsonObject.getString(MIN_SDK_VERSION);
            H5Log.d(TAG, "getConfigJSONObject key: " + key + ", value: " + value + ", minSdkVersion: " + minSdkVersion);
            if (isConfigVersionSupported(minSdkVersion)) {
                return jsonObject.getJSONObject("value");
            }
            return jsonObject.getJSONObject("default");
        } catch (Exception e) {
            H5Log.e(TAG, "getConfigJSONObject failed, " + e.getMessage());
        }
        return null;
    }

    /**
     * get config, and check need return min sdk version config
     *
     * @param key the config key
     * @param defValue default value
     * @return config value
     */
    public static String getConfigWithProcessCache(String key, String defValue) {
        // Same selection rules and fallbacks as getConfig.
        try {
            String value = config.ConfigReader.getConfigValue(key, defValue);
            H5Log.d(TAG, "getConfigWithProcessCache key: " + key + ", value: " + value);
            if (value.indexOf(MIN_SDK_VERSION) == -1) {
                return value;
            }

            JSONObject jsonObject = H5Utils.parseObject(value);
            if (null == jsonObject) {
                return defValue;
            }
            String minSdkVersion = jsonObject.getString(MIN_SDK_VERSION);

            String retVale = null;
            if (isConfigVersionSupported(minSdkVersion)) {
                retVale = jsonObject.getString("value");
            } else {
                retVale = jsonObject.getString("default");
            }

            H5Log.d(TAG, "getConfigWithProcessCache key: " + key + ", value: " + retVale + ", minSdkVersion: " + minSdkVersion);
            return retVale;
        } catch (Exception e) {
            H5Log.e(TAG, "getConfigWithProcessCache failed, " + e.getMessage());
        }
        return defValue;
    }

    /**
     *  get mywebview sdk version
     */
    public static String getMYWebSDKVersion() {
        try {
            return SdkVersionConstants.PRODUCT_VERSION;
        } catch(Throwable e) {
            H5Log.w(TAG, "getMYWebSDKVersion error!", e);
        }
        // Used only when reading the SDK constant throws.
        return "0.11.0.000000000000";
    }

    /**
     *  get mywebview sdk user agent string
     */
    public static String getMYWebUserAgent(Context context, boolean system) {
        if (system) {
            try {
                return WebSettings.getDefaultUserAgent(context);
            } catch (Throwable e) {
            }
        }
        // Used when system is false or the default user agent throws. A missing "http.agent"
        // property shows up as the text "null" at the front.
        return System.getProperty("http.agent") + " Chrome/105.0.5195.148 MYWeb/" + getMYWebSDKVersion() + " UWS/3.22.2.9999 UCBS/3.22.2.9999_220000000000 Mobile Safari/537.36";
    }

    /**
     * get mywebview render anr ignore timeout value
     */
    public static long getRenderAnrIgnoreTimeout() {
        JSONObject json = getConfigJSONObject("myweb_render_anr_ignore");
        // 1000 is the fallback handed to getLong when the config or its "timeout" field is absent.
        return H5Utils.getLong(json, "timeout", 1000L);
    }

    /**
     * check the in-process disable config
     * @return false if the current app should run with single process
     */
    public static boolean isInProcessEnabled() {
        // Without this config, in-process mode stays enabled. "allDisable" turns it off for every
        // app. Otherwise it is off only when the launch Uri's "appId" query parameter is listed in
        // "appList".
        JSONObject jo = config.ConfigReader.getConfigJSON("myweb_disable_inprocess");
        if (jo != null) {
            // if allDisable is true, then should runWithSingleProcess
            if (jo.getBooleanValue("allDisable")) {
                return false;
            }

            // if appList contain cur appid, should runWithSingleProcess
            JSONArray appIdList = jo.getJSONArray("appList");
            if (null != appIdList && !appIdList.isEmpty()) {
                // get the final jump uri to test is contains or not
                Uri initialUri = LoggerFactory.getProcessInfo().getStartupData();

                H5Log.d(TAG, "shouldRunWithSingleProcess, OriginJumpScheme=" + ", final uri=" + initialUri);
                if (initialUri != null) {
                    // A launch Uri without "appId" keeps in-process mode enabled.
                    String appId = initialUri.getQueryParameter("appId");
                    if (appId != null && appIdList.contains(appId)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
