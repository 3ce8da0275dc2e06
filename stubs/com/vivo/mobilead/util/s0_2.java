/*
 * Stand-in for the vivo ad SDK's event reporter (com.vivo.mobilead.util), which the wrappers in ad/ and ads/ call
 * under its shortened name: the ad service can't be had here, so each event (load, show, click, ...) for a
 * position and ad type is written to the log only.
 */
package com.vivo.mobilead.util;

import android.util.Log;

public class s0_2 {
    private static final String TAG = "VivoAdReport";

    public static void e(String posId, int adType) {
        Log.d(TAG, "click " + posId + " " + adType);
    }

    public static void f(String posId, int adType) {
        Log.d(TAG, "show " + posId + " " + adType);
    }

    public static void h(String posId, int adType) {
        Log.d(TAG, "load " + posId + " " + adType);
    }

    public static void k(String posId, int code) {
        Log.d(TAG, "event " + posId + " " + code);
    }
}
