/*
 * Stand-in for the MYWeb kernel's resource request, shaped as android.webkit.WebResourceRequest.
 */
package com.alipay.mywebview.sdk;

import android.net.Uri;

import java.util.Map;

public interface WebResourceRequest {
    Uri getUrl();

    boolean isForMainFrame();

    boolean hasGesture();

    String getMethod();

    Map<String, String> getRequestHeaders();
}
