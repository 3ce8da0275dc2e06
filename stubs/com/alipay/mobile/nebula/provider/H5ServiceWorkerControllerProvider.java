/*
 * Stand-in for the Nebula container's service worker controller (a provider the container holds): answers a
 * service worker's request from the container's offline packages, or null.
 */
package com.alipay.mobile.nebula.provider;

import android.webkit.WebResourceResponse;

import com.alipay.mobile.nebula.webview.APWebResourceRequest;

public interface H5ServiceWorkerControllerProvider {
    WebResourceResponse shouldInterceptRequest4ServiceWorker(APWebResourceRequest request);
}
