// Stand-in for XXPermissions (served from JitPack, not Maven Central), under the names the app calls.
package com.hjq.permissions;

import android.app.Fragment;
import android.content.Intent;

/** Starts a page for a result from a fragment. */
public final class StartActivityManager {
    private StartActivityManager() { }

    public static void j(Fragment fragment, Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }
}
