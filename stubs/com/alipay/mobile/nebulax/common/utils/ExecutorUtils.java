/*
 * Stand-in for NebulaX's ExecutorUtils: runs a task on the main thread, now or after a delay.
 */
package com.alipay.mobile.nebulax.common.utils;

import android.os.Handler;
import android.os.Looper;

public class ExecutorUtils {
    public static void runOnMain(Runnable task) {
        runOnMain(task, 0);
    }

    public static void runOnMain(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }
}
