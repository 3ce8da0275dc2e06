/*
 * Stand-in for the Nebula container's web kernel kinds.
 */
package com.alipay.mobile.nebula.webview;

public enum WebViewType {
    SYSTEM_BUILD_IN, THIRD_PARTY, MYWEB
}
