/*
 * Stand-in for the Nebula container's scroll callback: told of each scroll step as deltas.
 */
package com.alipay.mobile.nebula.webview;

public interface H5ScrollChangedCallback {
    void onScroll(int deltaX, int deltaY);
}
