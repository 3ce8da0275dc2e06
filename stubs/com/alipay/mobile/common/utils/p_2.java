// Stand-in for the mPaaS common log helper (obfuscated name com.alipay.mobile.common.utils.p_2): i logs at info.
package com.alipay.mobile.common.utils;

import android.util.Log;

public final class p_2 {
    private p_2() {}

    public static void i(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }
}
