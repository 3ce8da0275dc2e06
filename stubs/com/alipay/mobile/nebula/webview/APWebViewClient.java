/*
 * Stand-in for the Nebula container's web view client (APWebViewClient, which the container hands to a kernel
 * adapter): the callbacks the adapters call on it.
 */
package com.alipay.mobile.nebula.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebResourceResponse;

import java.util.Map;

public interface APWebViewClient {
    String getPageUrl();

    void doUpdateVisitedHistory(APWebView view, String url, boolean isReload);

    void onFirstVisuallyRender(APWebView view);

    void onFormResubmission(APWebView view, Message dontResend, Message resend);

    void onLoadResource(APWebView view, String url);

    void onPageStarted(APWebView view, String url, Bitmap favicon);

    void onPageFinished(APWebView view, String url, long pageSize);

    void onResourceResponse(APWebView view, Map<String, String> responseInfo);

    void onReceivedError(APWebView view, int errorCode, String description, String failingUrl);

    void onReceivedHttpAuthRequest(APWebView view, APHttpAuthHandler handler, String host, String realm);

    void onReceivedHttpError(APWebView view, int statusCode, String url);

    void onReceivedSslError(APWebView view, APSslErrorHandler handler, SslError error);

    void onScaleChanged(APWebView view, float oldScale, float newScale);

    boolean shouldOverrideUrlLoading(APWebView view, String url);

    WebResourceResponse shouldInterceptRequest(APWebView view, String url);

    boolean shouldOverrideKeyEvent(APWebView view, KeyEvent event);

    void onUnhandledKeyEvent(APWebView view, KeyEvent event);
}
