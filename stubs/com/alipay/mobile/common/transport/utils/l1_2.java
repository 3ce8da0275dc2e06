// Stand-in for the mPaaS transport core's context holder (obfuscated name l1_2): a() is the application Context of
// the running application.
package com.alipay.mobile.common.transport.utils;

import android.content.Context;

public final class l1_2 {
    private l1_2() {}

    public static Context a() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
