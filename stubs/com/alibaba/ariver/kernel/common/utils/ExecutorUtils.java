/*
 * Stand-in for Ariver's ExecutorUtils: runs a task on the container's executor of a kind, or on the main thread.
 */
package com.alibaba.ariver.kernel.common.utils;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;

public class ExecutorUtils {
    public static void execute(ExecutorType type, Runnable task) {
        RVProxy.get(RVExecutorService.class).getExecutor(type).execute(task);
    }

    public static void runOnMain(Runnable task) {
        runOnMain(task, 0);
    }

    public static void runOnMain(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }
}
