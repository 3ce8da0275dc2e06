// Stand-in for the mPaaS scan service's Logger: writes to logcat.
package com.alipay.mobile.bqcscanservice;

import android.util.Log;

public class Logger {
    public static void d(String tag, Object... msgs) { Log.d(tag, join(msgs)); }
    public static void e(String tag, Object... msgs) { Log.e(tag, join(msgs)); }

    private static String join(Object[] msgs) {
        StringBuilder sb = new StringBuilder();
        for (Object m : msgs) sb.append(m);
        return sb.toString();
    }
}
