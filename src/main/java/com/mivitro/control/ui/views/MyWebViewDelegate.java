/*
 * Callbacks for page loading on a MyWebView: a yes/no check before a request loads, then start,
 * finish, or failure with an NSError.
 */
package com.mivitro.control.ui.views;

import org.jetbrains.annotations.NotNull;

public interface MyWebViewDelegate {

    boolean webViewShouldStartLoad(@NotNull MyWebView webView, @NotNull URLRequest req);

    void webViewDidStartLoad(@NotNull MyWebView webView);

    void webViewDidFinishLoad(@NotNull MyWebView webView);

    void webViewDidFailLoad(@NotNull MyWebView webView, @NotNull NSError error);
}
