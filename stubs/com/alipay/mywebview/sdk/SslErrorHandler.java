/*
 * Stand-in for the MYWeb kernel's SSL error handler, shaped as android.webkit.SslErrorHandler.
 */
package com.alipay.mywebview.sdk;

public interface SslErrorHandler {
    void proceed();

    void cancel();
}
