/*
 * Maps the device's active network to a coarse speed level and checks that level against lists of
 * required level strings. getNetworkType reads the active NetworkInfo and returns wifi, the
 * subtype name or a fallback name; getNetLevel upper-cases that string and looks it up in
 * LEVEL_BY_NETWORK_TYPE, falling back to 2G. isNetLevelAllowed and isWifiOnly2 parse each
 * requirement with NetLevel.fromString and compare enum constants for equality.
 */
package com.alipay.android.phone.mobilecommon.valratec.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.android.phone.mobilecommon.valratec.Constants;
import com.alipay.mobile.quinox.utils.TraceLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetUtil {
    /**
     * Level used when the network type is unknown.
     */
    public static final NetLevel DEFAULT_LEVEL = NetLevel.LEVEL_2G;

    public static final String WIFI_TYPE = "wifi";
    public static final String GSM_TYPE = "gsm";
    public static final String TD_CDMA_TYPE = "td-cdma";
    public static final String TDS_HSDPSA_TYPE = "tds-hsdpsa";
    public static final String TDS_HSUPA_TYPE = "tds-hsupa";
    public static final String GSM_NAME = "gsm";

    /**
     * Keys are upper-case to match the toUpperCase call in getNetLevel, and several spellings of
     * one technology, such as LTE-CA and LTE_CA, are listed so either subtype name resolves. Any
     * name not listed resolves to DEFAULT_LEVEL in getNetLevel.
     */
    public static Map<String, NetLevel> LEVEL_BY_NETWORK_TYPE = new HashMap<>();
    static {
        LEVEL_BY_NETWORK_TYPE.put("1XRTT", DEFAULT_LEVEL);
        LEVEL_BY_NETWORK_TYPE.put("4G", NetLevel.LEVEL_4G);
        LEVEL_BY_NETWORK_TYPE.put("CDMA - 1X", DEFAULT_LEVEL);
        LEVEL_BY_NETWORK_TYPE.put("CDMA - 1XRTT", DEFAULT_LEVEL);
        LEVEL_BY_NETWORK_TYPE.put("CDMA - EHRPD", NetLevel.LEVEL_3G);
        LEVEL_BY_NETWORK_TYPE.put("CDMA - EVDO REV. 0", NetLevel.LEVEL_3G);
        LEVEL_BY_NETWORK_TYPE.put("CDMA - EVDO REV. A", NetLevel.LEVEL_3G);
        LEVEL_BY_NETWORK_TYPE.put("CDMA - EVDO REV. B", NetLevel.LEVEL_3G);
        LEVEL_BY_NETWORK_TYPE.put("CDMA - HRPD", NetLevel.LEVEL_3G);
        LEVEL_BY_NETWORK_TYPE.put("CDMA 1X", DEFAULT_LEVEL);
        LEVEL_BY_NETWORK_TYPE.put("CDMA EVDO", NetLevel.LEVEL_3G);
        LEVEL_BY_NETWORK_TYPE.put("CDMA", DEFAULT_LEVEL);
        LEVEL_BY_NETWORK_TYPE.put("DC", DEFAULT_LEVEL);
        LEVEL_BY_NETWORK_TYPE.put("DC_HSPAP", NetLevel.LEVEL_3G);
        LEVEL_BY_NETWORK_TYPE.put("EDGE", DEFAULT_LEVEL);
        LEVEL_BY_NETWORK_TYPE.put("EHRPD", NetLevel.LEVEL_3G);
        LEVEL_BY_NETWORK_TYPE.put("EVDO", NetLevel.LEVEL_3G);
        LEVEL_BY_NETWORK_TYPE.put("EVDO_0", NetLevel.LEVEL_3G);
        LEVEL_BY_NETWORK_TYPE.put("EVDO_A", NetLevel.LEVEL_3G);
        LEVEL_BY_NETWORK_TYPE.put("EVDO_B", NetLevel.LEVEL_3G);
        LEVEL_BY_NETWORK_TYPE.put("GPRS", DEFAULT_LEVEL);
        LEVEL_BY_NETWORK_TYPE.put("GSM", DEFAULT_LEVEL);
        LEVEL_BY_NETWORK_TYPE.put("HSDPA", NetLevel.LEVEL_3G);
        LEVEL_BY_NETWORK_TYPE.put("HSPA", NetLevel.LEVEL_3G);
        LEVEL_BY_NETWORK_TYPE.put("HSPA+", NetLevel.LEVEL_3G);
        LEVEL_BY_NETWORK_TYPE.put("HSPAP", NetLevel.LEVEL_3G);
        LEVEL_BY_NETWORK_TYPE.put("HSUPA", NetLevel.LEVEL_3G);
        LEVEL_BY_NETWORK_TYPE.put("IDEN", DEFAULT_LEVEL);
        LEVEL_BY_NETWORK_TYPE.put("IWLAN", NetLevel.LEVEL_4G);
        LEVEL_BY_NETWORK_TYPE.put("LTE", NetLevel.LEVEL_4G);
        LEVEL_BY_NETWORK_TYPE.put("LTE-CA", NetLevel.LEVEL_4G);
        LEVEL_BY_NETWORK_TYPE.put("LTE_CA", NetLevel.LEVEL_4G);
        LEVEL_BY_NETWORK_TYPE.put("TD-SCDMA", NetLevel.LEVEL_3G);
        LEVEL_BY_NETWORK_TYPE.put("TD_SCDMA", NetLevel.LEVEL_3G);
        LEVEL_BY_NETWORK_TYPE.put("TDS_HSDPA", NetLevel.LEVEL_3G);
        LEVEL_BY_NETWORK_TYPE.put("UMTS", NetLevel.LEVEL_3G);
        LEVEL_BY_NETWORK_TYPE.put("WCDMA", NetLevel.LEVEL_3G);
        LEVEL_BY_NETWORK_TYPE.put("WIFI", NetLevel.LEVEL_WIFI);
        LEVEL_BY_NETWORK_TYPE.put("UNKNOWN", DEFAULT_LEVEL);
    }

    /**
     * Declaration order fixes each constant's ordinal, but the code here compares levels only with
     * compareTo == 0, which is plain equality, so reordering the constants would not change those
     * results.
     */
    public enum NetLevel {
        LEVEL_2G("2g"),
        LEVEL_3G("3g"),
        LEVEL_4G("4g"),
        LEVEL_5G("5g"),
        LEVEL_WIFI("wifi");

        private String desc;
        NetLevel(String desc){
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }

        /**
         * Matches desc case-insensitively. Null, empty or unknown strings match none of the
         * constants, since equalsIgnoreCase returns false for null, and yield the 2G default; for
         * example "WIFI" gives LEVEL_WIFI, while "5G " with a trailing space gives LEVEL_2G.
         */
        public static NetLevel fromString(String params) {
            if(LEVEL_2G.getDesc().equalsIgnoreCase(params)) {
                return LEVEL_2G;
            }
            else if(LEVEL_3G.getDesc().equalsIgnoreCase(params)) {
                return LEVEL_3G;
            }
            else if(LEVEL_4G.getDesc().equalsIgnoreCase(params)) {
                return LEVEL_4G;
            }
            else if(LEVEL_5G.getDesc().equalsIgnoreCase(params)) {
                return LEVEL_5G;
            }
            else if(LEVEL_WIFI.getDesc().equalsIgnoreCase(params)) {
                return LEVEL_WIFI;
            }
            else {
                return NetUtil.getDefaultNetLevel();
            }
        }
    }

    public static NetLevel getDefaultNetLevel() {
        return DEFAULT_LEVEL;
    }

    /**
     * Returns null for a null context and for any Throwable raised during the lookup, including
     * one from a null service, so callers must check for null instead of catching.
     */
    public static NetworkInfo getActiveNetworkInfo2(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info;
        } catch (Throwable e) {
            Log.w(Constants.LOG_TAG, e);
        }
        return null;
    }

    public static NetLevel getNetLevel(Context context) {
        // Traces: an LTE subtype gives "LTE" and then LEVEL_4G; wifi gives "WIFI" and then
        // LEVEL_WIFI; no active network gives "gsm", then "GSM", then 2G. The fallback names
        // td-cdma, tds-hsdpsa and tds-hsupa upper-case to strings that are not table keys, so they
        // also end at the default.
        NetLevel level = LEVEL_BY_NETWORK_TYPE.get(getNetworkType(context).toUpperCase());
        return level == null ? DEFAULT_LEVEL : level;
    }

    public static String getNetworkType(Context context) {
        NetworkInfo activeInfo = getActiveNetworkInfo2(context);
        if (activeInfo == null) {
            // A null context or no active network gives gsm rather than null, and every other
            // branch returns a non-empty string, so the toUpperCase call in getNetLevel never sees
            // null.
            return GSM_TYPE;
        }
        // The type name is compared case-insensitively, but the value returned is always the
        // lower-case constant.
        if (WIFI_TYPE.equalsIgnoreCase(activeInfo.getTypeName())) {
            return WIFI_TYPE;
        }
        // This default applies when the subtype has no name and is not one of the three codes
        // checked below.
        String type = GSM_TYPE;
        // Fallback by raw subtype number when the subtype has no name
        if (!TextUtils.isEmpty(activeInfo.getSubtypeName())) {
            type = activeInfo.getSubtypeName();
        } else if (activeInfo.getSubtype() == 17) {
            type = TD_CDMA_TYPE;
        } else if (activeInfo.getSubtype() == 18) {
            type = TDS_HSDPSA_TYPE;
        } else if (activeInfo.getSubtype() == 19) {
            type = TDS_HSUPA_TYPE;
        }
        return type;
    }

    public static boolean isNetworkConnected(Context context) {
        try {
            NetworkInfo info = getActiveNetworkInfo2(context);
            // A null context and a missing active network both give false.
            return info == null ? false : info.isConnected();
        } catch (Throwable e) {
            Log.w(Constants.LOG_TAG, e);
        }
        return false;
    }

    public static boolean isNetLevelAllowed(Context context, List<String> requiredList) {
        // A null or empty list means no restriction. Otherwise the current level must equal one
        // listed level exactly, not merely exceed it: with current LEVEL_4G, ["3g"] returns false
        // and ["3g","4g"] returns true. Any entry that cannot be parsed counts as 2g.
        if(requiredList == null || requiredList.isEmpty()) {
            return true;
        }

        NetLevel currentNetLevel = getNetLevel(context);
        for(String requiredStr : requiredList) {
            NetLevel required = NetLevel.fromString(requiredStr);
            if(currentNetLevel.compareTo(required) == 0) {
                return true;
            }
        }
        TraceLogger.w(Constants.LOG_TAG, "curNetLevel:" + currentNetLevel.getDesc());
        return false;
    }

    /**
     * 是否wifi only
     */
    public static boolean isWifiOnly2(Context context, List<String> requiredList) {
        // Unlike isNetLevelAllowed, an empty list gives false here, and the device's current
        // network is never consulted. Every entry must parse to wifi: ["wifi","WIFI"] gives true,
        // ["wifi","4g"] gives false at the second entry, and an entry that cannot be parsed
        // becomes 2g and so also gives false.
        if(requiredList == null || requiredList.isEmpty()) {
            TraceLogger.d(Constants.LOG_TAG, "isWifiOnly() got empty requires, return false");
            return false;
        }

        NetLevel wifiLevel = NetLevel.LEVEL_WIFI;
        for(String requiredStr : requiredList) {
            NetLevel required = NetLevel.fromString(requiredStr);
            if(wifiLevel.compareTo(required) != 0) {
                TraceLogger.d(Constants.LOG_TAG, "isWifiOnly() got require " + requiredStr + " witch is not wifi, return false");
                return false;
            }
        }
        TraceLogger.d(Constants.LOG_TAG, "isWifiOnly() got true");
        return true;
    }
}
