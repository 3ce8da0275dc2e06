/*
 * Stand-in for NebulaX's ProcessUtils: the main process is the one named after the package.
 */
package com.alipay.mobile.nebulax.common.utils;

import android.app.Application;
import android.app.ActivityThread;

public class ProcessUtils {
    public static boolean isMainProcess() {
        Application app = ActivityThread.currentApplication();
        return app != null && app.getPackageName().equals(Application.getProcessName());
    }
}
