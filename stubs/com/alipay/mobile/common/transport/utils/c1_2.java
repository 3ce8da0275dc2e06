// Stand-in for the mPaaS transport core's preference helper (obfuscated name c1_2): long values in the transport's
// private preferences.
package com.alipay.mobile.common.transport.utils;

import android.content.Context;

public final class c1_2 {
    static final String PREFS = "transport_prefs";

    private c1_2() {}

    public static long d(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(key, 0L);
    }

    public static void g(Context context, String key, long value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }
}
