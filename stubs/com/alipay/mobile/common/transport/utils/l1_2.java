// Stand-in for the mPaaS transport core's context holder (obfuscated name l1_2): a() is the application Context,
// as set by the host framework, else the running application.
package com.alipay.mobile.common.transport.utils;

import android.content.Context;

public final class l1_2 {
    private static Context context;

    private l1_2() {}

    public static void b(Context ctx) { context = ctx == null ? null : ctx.getApplicationContext(); }

    public static Context a() {
        if (context == null) {
            try {
                context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (Throwable ignored) {
                return null;
            }
        }
        return context;
    }
}
