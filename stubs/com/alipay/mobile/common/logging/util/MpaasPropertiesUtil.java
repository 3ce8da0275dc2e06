// Stand-in for the mPaaS logging helper that reads the app's mPaaS settings (MpaasPropertiesUtil): the key/value
// pairs of the "mpaas.properties" asset, none when there is no such asset.
package com.alipay.mobile.common.logging.util;

import android.content.Context;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class MpaasPropertiesUtil {
    private MpaasPropertiesUtil() {}

    public static Map<String, String> doGetMpaasProperties(Context context) {
        Map<String, String> map = new HashMap<>();
        try (InputStream in = context.getAssets().open("mpaas.properties")) {
            Properties p = new Properties();
            p.load(in);
            for (String name : p.stringPropertyNames()) {
                map.put(name, p.getProperty(name));
            }
        } catch (Exception e) {
            // no settings asset
        }
        return map;
    }
}
