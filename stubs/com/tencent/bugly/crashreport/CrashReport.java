/*
 * Stand-in for Tencent Bugly's CrashReport (com.tencent.bugly:crashreport, a crash reporting service that is not
 * rebuilt). It keeps what the app hands it (app id, strategy, user id) and writes each posted exception to logcat;
 * nothing leaves the device.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "CrashReport";
    private static String appId;
    private static String userId;

    public static class UserStrategy {
        public String deviceID;
        public String deviceModel;

        public UserStrategy(Context context) {
        }
    }

    public static void initCrashReport(Context context, String id, boolean debug, UserStrategy strategy) {
        appId = id;
        Log.i(TAG, "init " + id + " device=" + (strategy == null ? null : strategy.deviceID) + " debug=" + debug);
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void postCatchedException(Throwable t) {
        Log.w(TAG, "app=" + appId + " user=" + userId, t);
    }
}
