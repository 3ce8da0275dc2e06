// Stand-in for XXPermissions (served from JitPack, not Maven Central), under the names the app calls.
package com.hjq.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/** d: which of the permissions are granted. */
public final class i {
    private i() { }

    public static List<String> d(Activity activity, List<String> permissions) {
        List<String> granted = new ArrayList<>();
        for (String p : permissions) {
            if (activity.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED) granted.add(p);
        }
        return granted;
    }
}
