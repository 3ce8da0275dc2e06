/*
 * Stand-in for the campus virtual card SDK (com.newcapec.virtualcard): the card service can't be had here. init
 * notes the environment, open shows the card screen only as a log line and a toast (token in hand), clearUserData
 * has nothing to forget.
 */
package com.newcapec.virtualcard;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class VirtualCard {
    private static final String TAG = "VirtualCard";

    private static boolean initialized;

    public static void init(Context context, boolean isOut) {
        initialized = true;
        Log.d(TAG, "init isOut=" + isOut);
    }

    public static void open(Context context, String schoolCode, String token, String lastToken) {
        if (!initialized) {
            Log.w(TAG, "open before init");
            return;
        }
        Log.d(TAG, "open " + schoolCode);
        Toast.makeText(context, "虚拟卡 " + schoolCode, Toast.LENGTH_SHORT).show();
    }

    public static void clearUserData() {
        Log.d(TAG, "clearUserData");
    }
}
