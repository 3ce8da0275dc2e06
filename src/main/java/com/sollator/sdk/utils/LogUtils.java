/*
 * Writes debug and error lines to the Android log under the single tag SollatorSdk.
 */
package com.sollator.sdk.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "SollatorSdk";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
