// Stand-in for the mPaaS logging SDK's crash callback: extra text for a crash report.
package com.alipay.mobile.common.logging.api;

public abstract class UncaughtExceptionCallback {
    public abstract String getExternalExceptionInfo(Thread thread, Throwable ex);
}
