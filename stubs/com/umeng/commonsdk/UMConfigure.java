/* Stand-in for Umeng's common SDK (com.umeng.commonsdk): the service can't be had here; init only notes the call. */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean initialized;

    public static void init(Context context, int deviceType, String pushSecret) {
        initialized = true;
        Log.d("UMConfigure", "init");
    }

    public static boolean getInitStatus() {
        return initialized;
    }
}
