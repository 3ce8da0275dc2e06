// Stand-in for the quinox ContextHolder (host framework): the Application this process runs.
package com.alipay.mobile.quinox.utils;

import android.content.Context;

import com.alipay.mobile.framework.LauncherApplicationAgent;

public class ContextHolder {
    public static Context getContext() {
        return LauncherApplicationAgent.getInstance().getApplicationContext();
    }
}
