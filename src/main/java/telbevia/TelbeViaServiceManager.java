/*
 * Reads a configuration value by key from the framework's ConfigService, found through the
 * launcher's micro application context, and returns an empty string when the lookup or the call
 * fails.
 */
package telbevia;

import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MpaasClassInfo;

import config.BaseConfigService;
import logging2.LogUtil2;

@MpaasClassInfo(BundleName = "android-phone-mobilesdk-netsdkextdepend", ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilesdk-netsdkextdepend")
public class TelbeViaServiceManager extends BaseConfigService {
    @Override
    public String getConfig(String key) {
        String value = "";
        try {
            // Any Throwable, including a missing service, a failed cast or an error from h, is
            // caught and turned into the empty value.
            return ((ConfigService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(ConfigService.class.getName())).h(key);
        } catch (Throwable th) {
            LogUtil2.warn("DefaultTelbeViaServiceManager", "[getConfig] Exception = " + th.toString());
            return value;
        }
    }
}
