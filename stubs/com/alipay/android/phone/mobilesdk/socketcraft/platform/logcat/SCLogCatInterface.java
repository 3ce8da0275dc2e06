// Stand-in for the socketcraft (mPaaS WebSocket SDK) logger interface: called members only.
package com.alipay.android.phone.mobilesdk.socketcraft.platform.logcat;

public interface SCLogCatInterface {
    void debug(String tag, String msg);
    void error(String tag, String msg);
    void info(String tag, String msg);
    void printError(String tag, Throwable e);
    void printInfo(String tag, String msg);
    void verbose(String tag, String msg);
    void warn(String tag, String msg);
    void error(String tag, Throwable e);
    void warn(String tag, Throwable e);
    void error(String tag, String msg, Throwable e);
    void warn(String tag, String msg, Throwable e);
}
