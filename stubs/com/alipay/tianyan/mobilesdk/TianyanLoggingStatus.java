// Stand-in for the Tianyan logging switch store: a config value by key, from the host's config service.
package com.alipay.tianyan.mobilesdk;

import com.alipay.mobile.base.config.ConfigService;

public class TianyanLoggingStatus {
    public static String getConfigValueByKey(String key, String defaultValue) {
        String value = new ConfigService().getConfig(key);
        return value == null ? defaultValue : value;
    }

    /** Whether monitoring runs while the app is in the background (switch "monitor_background", off unless "true"). */
    public static boolean isMonitorBackground() {
        return "true".equals(new ConfigService().getConfig("monitor_background"));
    }
}
