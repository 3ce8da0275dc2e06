/*
 * Stand-in for the Nebula container's web view abstraction (APWebView, which the container implements over a
 * system or MYWeb kernel web view): the members the app calls on it.
 */
package com.alipay.mobile.nebula.webview;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;

public interface APWebView {
    boolean dispatchKeyEvent(KeyEvent event);

    void evaluateJavascript(String script, ValueCallback<String> resultCallback);

    View getView();
}
