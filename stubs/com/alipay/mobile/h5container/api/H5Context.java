/*
 * Stand-in for the Nebula container's H5Context: the Android context (an Activity) a page runs in.
 */
package com.alipay.mobile.h5container.api;

import android.content.Context;

public class H5Context {
    private final Context context;

    public H5Context(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
