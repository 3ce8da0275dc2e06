/*
 * Stand-in for the Nebula container's web view listener: told of an overscroll pull and of the view's detach.
 */
package com.alipay.mobile.nebula.webview;

public interface APWebViewListener {
    void overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY);

    void onDetachedFromWindow();
}
