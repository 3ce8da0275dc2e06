// Stand-in for XXPermissions (served from JitPack, not Maven Central), under the names the app calls.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.List;

/** n: the settings page where the permissions are granted; t: re-checks them (runs the task) shortly after. */
public final class c0_2 {
    private c0_2() { }

    public static Intent n(Activity activity, List<String> permissions) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
    }

    public static void t(List<String> permissions, Runnable recheck) {
        new Handler(Looper.getMainLooper()).postDelayed(recheck, 300);
    }
}
