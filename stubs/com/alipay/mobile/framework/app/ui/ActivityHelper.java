// Stand-in for the mPaaS framework's ActivityHelper: whether the app runs in the background.
package com.alipay.mobile.framework.app.ui;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.quinox.utils.SystemUtil;

public class ActivityHelper {
    public static boolean isBackgroundRunning() {
        return SystemUtil.isAppOnBackground(LauncherApplicationAgent.getInstance().getApplicationContext());
    }
}
