package config;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVConfigService;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * The web container's switches, read from the container's config service; a key without a value gives the
 * caller's default (null for the JSON and plain reads).
 */
public class ConfigReader {

    public static String getConfigValue(String key, String defValue) {
        return RVProxy.get(RVConfigService.class).getConfig(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return getConfigValue(key, defValue);
    }

    public static String getConfig(String key) {
        return getConfigValue(key, null);
    }

    /** The value parsed as a JSON object; null when missing or not an object. */
    public static JSONObject getConfigJSON(String key) {
        String value = getConfigValue(key, null);
        try {
            return value == null ? null : JSON.parseObject(value);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
