/*
 * Stand-in for the MYWeb kernel's service worker client: asked for each request a service worker makes; null lets
 * the kernel load it.
 */
package com.alipay.mywebview.sdk;

public abstract class ServiceWorkerClient {
    public WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
        return null;
    }
}
