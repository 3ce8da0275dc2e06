/*
 * Stand-in for the MYWeb kernel's WebViewClient, shaped as android.webkit.WebViewClient: each callback does nothing
 * (false, null) unless overridden. The stand-in WebView installs it on its system web view through bind(), which
 * hands the system callbacks on to it with the MYWeb view and request types.
 */
package com.alipay.mywebview.sdk;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.InputEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * bind reaches only doUpdateVisitedHistory, page start and finish, onLoadResource,
 * onReceivedError, onReceivedHttpError, shouldOverrideUrlLoading and shouldInterceptRequest; the
 * client certificate, render process, safe browsing, login, input and dispatch callbacks are never
 * called through it. onReceivedError fires only for main-frame errors, since android.webkit's
 * default passes only those to the old form. In onReceivedHttpError, response headers are not
 * copied, and the status code is carried over only when a reason phrase is present.
 */
public abstract class WebViewClient {
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onLoadResource(WebView view, String url) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    }

    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return false;
    }

    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return null;
    }

    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        request.cancel();
    }

    public void onReceivedDispatchResponse(HashMap<String, String> map) {
    }

    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        return false;
    }

    public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse response) {
        response.showInterstitial(true);
    }

    public void onUnhandledInputEvent(WebView view, InputEvent event) {
    }

    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
    }

    android.webkit.WebViewClient bind(final WebView view) {
        return new android.webkit.WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(android.webkit.WebView core, String url, boolean isReload) {
                WebViewClient.this.doUpdateVisitedHistory(view, url, isReload);
            }

            @Override
            public void onPageStarted(android.webkit.WebView core, String url, Bitmap favicon) {
                WebViewClient.this.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView core, String url) {
                WebViewClient.this.onPageFinished(view, url);
            }

            @Override
            public void onLoadResource(android.webkit.WebView core, String url) {
                WebViewClient.this.onLoadResource(view, url);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(android.webkit.WebView core, int errorCode, String description, String failingUrl) {
                WebViewClient.this.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpError(android.webkit.WebView core, android.webkit.WebResourceRequest request,
                                            android.webkit.WebResourceResponse errorResponse) {
                WebResourceResponse response = new WebResourceResponse(errorResponse.getMimeType(),
                        errorResponse.getEncoding(), errorResponse.getData());
                if (errorResponse.getReasonPhrase() != null && !errorResponse.getReasonPhrase().isEmpty()) {
                    response.setStatusCodeAndReasonPhrase(errorResponse.getStatusCode(), errorResponse.getReasonPhrase());
                }
                WebViewClient.this.onReceivedHttpError(view, wrap(request), response);
            }

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView core, android.webkit.WebResourceRequest request) {
                return WebViewClient.this.shouldOverrideUrlLoading(view, wrap(request));
            }

            @Override
            public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView core,
                                                                             android.webkit.WebResourceRequest request) {
                return WebViewClient.this.shouldInterceptRequest(view, wrap(request));
            }
        };
    }

    private static WebResourceRequest wrap(final android.webkit.WebResourceRequest request) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return request.getUrl();
            }

            @Override
            public boolean isForMainFrame() {
                return request.isForMainFrame();
            }

            @Override
            public boolean hasGesture() {
                return request.hasGesture();
            }

            @Override
            public String getMethod() {
                return request.getMethod();
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return request.getRequestHeaders();
            }
        };
    }
}
