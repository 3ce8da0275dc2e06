/*
 * Answers yes/no questions about one parsed config object: whether an app or URL is blacklisted,
 * whether the single kernel and its sub-process use are switched on, and whether an appId is in
 * the allow-list. The blacklist and allow-list lookups run inside catch-all blocks, so a missing
 * or malformed config gives false instead of an exception. The flag lookups take their defaults
 * from H5Utils.getBoolean: false for "enabled" and true for "sub-process-enabled".
 */
package com.alipay.mobile.nebulamyweb.myweb;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebula.util.H5Utils;

/**
 * 此处是一些关于单内核下特殊的配置规则判断，封装到工具类中
 */
public final class MYWebConfigRules {

    /**
     * 黑名单检查，按appId或链接前缀匹配
     *
     * @return true 表示在名单里
     */
    public static boolean isInBlackList(JSONObject config, String appId, String url) {
        try {
            JSONArray appidBlackList = H5Utils.getJSONArray(config, "black_list", null);
            // The appId list is checked before the URL list, so an appId hit returns true even
            // when url is empty.
            if (appidBlackList != null && appidBlackList.contains(appId)) {
                return true;
            }
            // With an empty url only the appId list can match. A null config also ends in false,
            // either through the catch or at the next lookup.
            if (!TextUtils.isEmpty(url)) {
                JSONArray urlBlackList = config.getJSONArray("u_black_list");
                if (urlBlackList == null) {
                    return false;
                }
                for (int i = 0, len = urlBlackList.size(); i < len; ++i) {
                    String str = urlBlackList.getString(i);
                    // Plain prefix test: an entry "abc" matches the url "abcdef" but not "xabc".
                    // The first matching entry ends the scan.
                    if (url.startsWith(str)) {// 链接黑名单，startWith
                        return true;
                    }
                }
            }
        } catch (Throwable tr) {
        }

        return false;
    }

    // 是否已开启使用单内核
    public static boolean isEnabled(JSONObject config) {
        return H5Utils.getBoolean(config, "enabled", false);
    }

    public static boolean isSubProcessEnabled(JSONObject config) {
        // The default is true, so a config without this key lets sub-processes use the single
        // kernel too. checkSingleKernel then reports kernel type 1.
        return H5Utils.getBoolean(config, "sub-process-enabled", true);
    }

    public static boolean isAppIdInList(JSONObject config, String appId, String url) {
        // A missing config means no app is listed.
        if (config == null) {
            return false;
        }
        try {
            JSONArray appidList = config.getJSONArray("appid_list");
            // contains compares by equals, so the appId must match a list entry exactly.
            if (appidList != null && appidList.contains(appId)) {
                return true;
            }
        } catch (Throwable tr) {
        }

        return false;
    }

}
