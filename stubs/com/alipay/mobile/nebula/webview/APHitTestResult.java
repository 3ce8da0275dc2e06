/*
 * Stand-in for the Nebula container's hit test result.
 */
package com.alipay.mobile.nebula.webview;

public interface APHitTestResult {
    String getExtra();

    int getType();
}
