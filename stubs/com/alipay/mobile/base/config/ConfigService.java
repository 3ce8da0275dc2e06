// Stand-in for the mPaaS ConfigService (host): switches the server would push, kept in the shared preferences
// "mpaas_config" (key -> string). h(key) and getConfig(key) read one; null when the key was never set.
package com.alipay.mobile.base.config;

import android.content.Context;

import com.alipay.mobile.framework.LauncherApplicationAgent;

public class ConfigService {
    public String getConfig(String key) {
        return LauncherApplicationAgent.getInstance().getApplicationContext()
                .getSharedPreferences("mpaas_config", Context.MODE_PRIVATE).getString(key, null);
    }

    public String h(String key) { return getConfig(key); }
}
