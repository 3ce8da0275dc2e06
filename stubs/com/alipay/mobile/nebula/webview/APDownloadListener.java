/*
 * Stand-in for the Nebula container's download listener.
 */
package com.alipay.mobile.nebula.webview;

public interface APDownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
