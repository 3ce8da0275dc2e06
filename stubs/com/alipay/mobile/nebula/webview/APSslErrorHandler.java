/*
 * Stand-in for the Nebula container's SSL error handler.
 */
package com.alipay.mobile.nebula.webview;

public interface APSslErrorHandler {
    void cancel();

    void proceed();
}
