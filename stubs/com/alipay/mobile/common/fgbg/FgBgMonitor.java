// Stand-in for the mPaaS foreground/background monitor, under the names the app calls: c(context) gives the
// monitor, e() whether the app is in the background.
package com.alipay.mobile.common.fgbg;

import android.content.Context;

import com.alipay.mobile.quinox.utils.SystemUtil;

public class FgBgMonitor {
    private final Context context;

    private FgBgMonitor(Context context) { this.context = context; }

    public static FgBgMonitor c(Context context) { return new FgBgMonitor(context.getApplicationContext()); }

    public boolean e() { return SystemUtil.isAppOnBackground(context); }
}
