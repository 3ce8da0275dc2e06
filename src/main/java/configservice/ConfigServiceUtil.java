package configservice;

import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.framework.LauncherApplicationAgent;

/**
 * Reads a value of the framework's config service; null when the service or the value is missing.
 */
public final class ConfigServiceUtil {
    private ConfigServiceUtil() {
    }

    public static String getConfigValue(String key) {
        try {
            ConfigService service = (ConfigService) LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                    .findServiceByInterface(ConfigService.class.getName());
            return service == null ? null : service.h(key);
        } catch (Throwable e) {
            return null;
        }
    }
}
