/*
 * Stand-in for the MYWeb SDK's crash hook: the kernel reports a native crash to the app.
 */
package com.alipay.mywebview.sdk.extension;

public interface ICrashHandler {
    void onTraceNativeCrash(String crashFile, String info);
}
