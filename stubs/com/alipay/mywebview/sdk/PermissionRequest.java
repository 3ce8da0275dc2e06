/*
 * Stand-in for the MYWeb kernel's permission request, shaped as android.webkit.PermissionRequest.
 */
package com.alipay.mywebview.sdk;

import android.net.Uri;

public interface PermissionRequest {
    Uri getOrigin();

    String[] getResources();

    void grant(String[] resources);

    void deny();
}
