/*
 * Stand-in for xUtils3's LogUtil (xUtils is an AAR not served as a jar): writes to logcat under the tag "xUtils".
 */
package org.xutils.common.util;

import android.util.Log;

public class LogUtil {
    public static void i(String msg) {
        Log.i("xUtils", msg);
    }

    public static void d(String msg) {
        Log.d("xUtils", msg);
    }
}
