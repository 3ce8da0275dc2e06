// Stand-in for the mPaaS transport core's readable log helper (LogUtil2): writes to android.util.Log.
package com.alipay.mobile.common.transport.utils;

import android.util.Log;

public final class LogUtil2 {
    private LogUtil2() {}

    public static void debug(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }

    public static void info(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }

    public static void warn(String tag, String msg) { Log.w(tag, String.valueOf(msg)); }

    public static void error(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }

    public static void error(String tag, String msg, Throwable t) { Log.e(tag, String.valueOf(msg), t); }

    public static void exception(String tag, String msg, Throwable t) { Log.e(tag, String.valueOf(msg), t); }

    public static void e(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }

    public static void i(String tag, Throwable t) { Log.e(tag, String.valueOf(t), t); }
}
