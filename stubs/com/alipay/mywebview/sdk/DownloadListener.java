/*
 * Stand-in for the MYWeb kernel's download listener, shaped as android.webkit.DownloadListener.
 */
package com.alipay.mywebview.sdk;

public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
