// Stand-in for the mPaaS transport core's readable context provider: the same application Context as l1_2.
package com.alipay.mobile.common.transport.utils;

import android.content.Context;

public final class AppContextProvider {
    private AppContextProvider() {}

    public static Context getContext() { return l1_2.a(); }
}
