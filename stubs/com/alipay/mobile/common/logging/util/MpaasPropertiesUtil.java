// Stand-in for the mPaaS logging helper that reads the app's mPaaS settings (MpaasPropertiesUtil): the mPaaS app
// name from the manifest meta-data "mpaas_app_name", and the key/value pairs of the "mpaas.properties" asset (none
// when there is no such asset).
package com.alipay.mobile.common.logging.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class MpaasPropertiesUtil {
    private MpaasPropertiesUtil() {}

    public static String getMpaasAppName(Context context) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta == null ? null : meta.getString("mpaas_app_name");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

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
