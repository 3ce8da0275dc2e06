// Stand-in for the mPaaS transport core's network check (ConfigManagerHolder): no network is up (m0_2's type 0).
package com.alipay.mobile.common.transport.utils;

import android.content.Context;

public final class ConfigManagerHolder {
    private ConfigManagerHolder() {}

    public static boolean isNetworkUnavailable(Context context) { return m0_2.o(m0_2.c(context)) == 0; }
}
