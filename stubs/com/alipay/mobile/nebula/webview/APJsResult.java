/*
 * Stand-in for the Nebula container's JS dialog result.
 */
package com.alipay.mobile.nebula.webview;

public interface APJsResult {
    void cancel();

    void confirm();
}
