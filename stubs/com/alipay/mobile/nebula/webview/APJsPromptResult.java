/*
 * Stand-in for the Nebula container's JS prompt result.
 */
package com.alipay.mobile.nebula.webview;

public interface APJsPromptResult {
    void cancel();

    void confirm(String result);
}
