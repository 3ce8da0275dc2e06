// Stand-in for the mPaaS logging SDK's LogContext: the app context, release and user values the host knows, the
// external params it adds to logs and the crash handler hook. Logs are written to logcat at once, so flush and
// upload have nothing left to send. Called members only.
package com.alipay.mobile.common.logging.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.alipay.mobile.common.info.AppInfo;
import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.util.HashMap;
import java.util.Map;

public class LogContext {
    private final Map<String, String> bizExternParams = new HashMap<>();

    public Context getApplicationContext() { return LauncherApplicationAgent.getInstance().getApplicationContext(); }

    public String getReleaseCode() {
        try {
            Context c = getApplicationContext();
            PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return null;
        }
    }

    public String getProductId() { return AppInfo.createInstance(getApplicationContext()).getProductID(); }
    public String getProductVersion() { return AppInfo.createInstance(getApplicationContext()).getProductVersion(); }
    public String getChannelId() { return null; }
    public String getUserId() { return null; }
    public String getBundleVersion() { return null; }
    public String getLanvalioVersion() { return null; }
    public String getLanvalioDesc() { return null; }
    public String getLocalParam(String key) { return null; }
    public String getMpaasMode() { return "mpaas"; }
    public int getDevicePerformanceScore() { return -1; }
    public boolean isLowEndDevice() { return false; }

    public synchronized void putBizExternParams(String key, String value) { bizExternParams.put(key, value); }

    public void flush(boolean sync) { }
    public void flush(String logCategory, boolean sync) { }
    public void upload(String logCategory) { }

    /** Adds the callback's text to the crash report of an uncaught exception. */
    public void setupExceptionHandler(final UncaughtExceptionCallback callback, int flags) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> {
            try {
                Log.e("crash", "external info: " + callback.getExternalExceptionInfo(thread, ex), ex);
            } finally {
                if (previous != null) previous.uncaughtException(thread, ex);
            }
        });
    }
}
