/*
 * Stand-in for the MYWeb kernel's handle on a render process.
 */
package com.alipay.mywebview.sdk;

public abstract class WebViewRenderProcess {
    public abstract boolean terminate();
}
