/*
 * Reads on/off switches and app-id or URL lists from a fastjson config object for MYWebViewSwitch.
 * A missing switch key falls back to a fixed default. The list lookups catch any Throwable and
 * answer false, so a malformed list never stops a launch decision.
 */
package com.alipay.mobile.nebulax.integration.mpaas.myweb;

import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.utils.JSONUtils;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public final class MYWebConfigUtils {

    public static boolean isEnabled(JSONObject mywebViewEnable) {
        return JSONUtils.getBoolean(mywebViewEnable, "enabled", false);
    }

    public static boolean isSubProcessEnabled(JSONObject mywebViewEnable) {
        // Defaults to true, so a config that omits the key allows sub processes.
        return JSONUtils.getBoolean(mywebViewEnable, "sub-process-enabled", true);
    }

    /**
     * Matches appId exactly against black_list, then matches url as a prefix against each
     * u_black_list entry. For example, the entry "abc" matches the url "abcdef". An empty url
     * skips the prefix check.
     */
    public static boolean isInBlackList(JSONObject mywebViewEnable, String appId, String url) {
        try {
            JSONArray appIdBlackList = JSONUtils.getJSONArray(mywebViewEnable, "black_list", null);
            if (appIdBlackList != null && appIdBlackList.contains(appId)) {
                return true;
            }
            if (!TextUtils.isEmpty(url)) {
                JSONArray urlBlackList = mywebViewEnable.getJSONArray("u_black_list");
                if (urlBlackList == null) {
                    return false;
                }
                int size = urlBlackList.size();
                for (int i = 0; i < size; i++) {
                    if (url.startsWith(urlBlackList.getString(i))) {
                        return true;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Looks for an exact match of appId in appid_list. A null config or an absent list gives
     * false.
     */
    public static boolean isInAppIdList(JSONObject jsonObject, String appId, String url) {
        if (jsonObject == null) {
            return false;
        }
        try {
            JSONArray appIdWhiteList = jsonObject.getJSONArray("appid_list");
            if (appIdWhiteList != null && appIdWhiteList.contains(appId)) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }
}
