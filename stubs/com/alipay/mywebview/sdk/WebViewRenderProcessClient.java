/*
 * Stand-in for the MYWeb kernel's render process client: told when a render process stops or resumes answering.
 */
package com.alipay.mywebview.sdk;

public abstract class WebViewRenderProcessClient {
    public abstract void onRenderProcessUnresponsive(WebView view, WebViewRenderProcess renderProcess);

    public abstract void onRenderProcessResponsive(WebView view, WebViewRenderProcess renderProcess);
}
