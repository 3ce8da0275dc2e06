/*
 * Stand-in for the Nebula container's resource request, shaped as android.webkit.WebResourceRequest.
 */
package com.alipay.mobile.nebula.webview;

import android.net.Uri;

import java.util.Map;

public interface APWebResourceRequest {
    Uri getUrl();

    boolean isForMainFrame();

    boolean hasGesture();

    String getMethod();

    Map<String, String> getRequestHeaders();
}
