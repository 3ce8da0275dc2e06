/*
 * Stand-in for the Nebula container's log upload: no log server is here, so records go to logcat.
 */
package com.alipay.mobile.nebula.log;

import android.util.Log;

public class H5LogUtil {
    public static void logH5Exception(H5LogData data) {
        Log.w("H5LogUtil", data.toString());
    }

    public static void logNebulaTech(H5LogData data) {
        Log.i("H5LogUtil", data.toString());
    }
}
