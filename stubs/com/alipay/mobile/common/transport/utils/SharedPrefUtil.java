// Stand-in for the mPaaS transport core's readable preference helper (SharedPrefUtil): long and int values in the
// transport's private preferences (the same file as c1_2).
package com.alipay.mobile.common.transport.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPrefUtil {
    private SharedPrefUtil() {}

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(c1_2.PREFS, Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String key) { return prefs(context).getLong(key, 0L); }

    public static int getInt(Context context, String key) { return prefs(context).getInt(key, 0); }

    public static void putLong(Context context, String key, long value) { prefs(context).edit().putLong(key, value).apply(); }

    public static void putInt(Context context, String key, int value) { prefs(context).edit().putInt(key, value).apply(); }

    public static void remove(Context context, String key) { prefs(context).edit().remove(key).apply(); }
}
