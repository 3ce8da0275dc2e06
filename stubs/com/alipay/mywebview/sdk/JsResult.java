/*
 * Stand-in for the MYWeb kernel's JS dialog result, shaped as android.webkit.JsResult.
 */
package com.alipay.mywebview.sdk;

public interface JsResult {
    void cancel();

    void confirm();
}
