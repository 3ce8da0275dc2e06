// Stand-in for XXPermissions (served from JitPack, not Maven Central), under the names the app calls.
package com.hjq.permissions;

/** Told whether the permissions were granted on the settings page. */
public interface OnPermissionPageCallback {
    void onGranted();

    void onDenied();
}
