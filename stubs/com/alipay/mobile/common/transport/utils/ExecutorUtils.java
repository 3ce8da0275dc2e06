// Stand-in for the mPaaS transport core's readable executor helper: runs the task in the background.
package com.alipay.mobile.common.transport.utils;

public final class ExecutorUtils {
    private ExecutorUtils() {}

    public static void execute(Runnable r) { k0_2.e(r); }
}
