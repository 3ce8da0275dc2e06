// Stand-in for the mPaaS transport core's shared-switch store (obfuscated name o0_2): switch values kept in
// SharedPreferences, shared by the app's processes.
package com.alipay.mobile.common.transport.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public final class o0_2 {
    static final String PREFS = "sdkSharedSwitch";
    private o0_2() {}

    /** Stores the switch values under the named preferences file. */
    public static void w(Context context, String name, Map<String, String> values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> e : values.entrySet()) {
            editor.putString(e.getKey(), e.getValue());
        }
        editor.commit();
    }

    /** The stored switch value for key, or null. */
    public static String k(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
    }

    /** Tells the host's readers to reload the switches; this stand-in caches none, so there is nothing to drop. */
    public static void r() {}
}
