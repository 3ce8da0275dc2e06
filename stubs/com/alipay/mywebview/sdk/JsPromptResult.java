/*
 * Stand-in for the MYWeb kernel's JS prompt result, shaped as android.webkit.JsPromptResult.
 */
package com.alipay.mywebview.sdk;

public interface JsPromptResult extends JsResult {
    void confirm(String result);
}
