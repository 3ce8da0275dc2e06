// Stand-in for the mPaaS logging util: whether the app is debuggable, and an error line for the crash log.
package com.alipay.mobile.common.logging.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class LoggingUtil {
    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void reflectErrorLog(String message, boolean upload) {
        android.util.Log.e("LoggingUtil", String.valueOf(message));
    }
}
