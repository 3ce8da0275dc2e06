package config;

import com.alipay.mobile.common.transport.config.TransportConfigureItem;

import app.transport.config.ConfigManager;

/**
 * Transport switches read from the transport config.
 */
public final class TransportConfig {
    private TransportConfig() {
    }

    /** Reading the Wi-Fi details is turned off by the "T" value of WIFI_INFO_DISABLED. */
    public static boolean isWifiInfoDisabled() {
        return ConfigManager.getInstance().equalsString(TransportConfigureItem.WIFI_INFO_DISABLED, "T");
    }
}
