package app.mywebview;

import com.alibaba.fastjson.JSONArray;

import config.ConfigReader;

/**
 * MYWeb kernel switches read from the web container's config: "myweb_disable_downgrade" ("true") keeps the
 * single kernel on whatever asks to turn it off; "myweb_lite_single_kernel_blacklist" is a JSON array of the
 * appIds that must not run the single kernel.
 */
public class MYWebConfigManager {

    private static final MYWebConfigManager INSTANCE = new MYWebConfigManager();

    public static MYWebConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean isDowngradeDisabled() {
        return Boolean.parseBoolean(ConfigReader.getString("myweb_disable_downgrade", "false"));
    }

    public JSONArray getLiteSingleKernelBlacklist() {
        try {
            return JSONArray.parseArray(ConfigReader.getString("myweb_lite_single_kernel_blacklist", "[]"));
        } catch (RuntimeException e) {
            return new JSONArray();
        }
    }

    /** Whether the list names the appId ("*" names every app). */
    public static boolean containsAppId(JSONArray appIds, String appId, String url) {
        return appIds != null && (appIds.contains("*") || appIds.contains(appId));
    }
}
