// Stand-in for the mPaaS transport core's log helper (obfuscated name b0_2): writes to android.util.Log.
package com.alipay.mobile.common.transport.utils;

import android.util.Log;

public final class b0_2 {
    private b0_2() {}

    public static void b(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }

    public static void e(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }

    public static void f(String tag, String msg, Throwable t) { Log.e(tag, String.valueOf(msg), t); }

    public static void g(String tag, Throwable t) { Log.e(tag, String.valueOf(t), t); }

    public static void h(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }

    public static void j(String tag, String msg) { Log.v(tag, String.valueOf(msg)); }

    public static void l(String tag, String msg) { Log.w(tag, String.valueOf(msg)); }

    public static void m(String tag, String msg, Throwable t) { Log.w(tag, String.valueOf(msg), t); }
}
