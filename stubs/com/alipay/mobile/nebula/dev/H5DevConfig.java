/*
 * Stand-in for Nebula's developer settings: string switches a developer sets on the device, kept in the
 * "h5_dev_config" shared preferences; the default when unset.
 */
package com.alipay.mobile.nebula.dev;

import android.content.Context;

import com.alipay.mobile.framework.LauncherApplicationAgent;

public final class H5DevConfig {
    private H5DevConfig() {
    }

    public static String getStringConfig(String key, String defValue) {
        return LauncherApplicationAgent.getInstance().getApplicationContext()
                .getSharedPreferences("h5_dev_config", Context.MODE_PRIVATE).getString(key, defValue);
    }
}
