/*
 * Stand-in for the MYWeb kernel's message port, shaped as android.webkit.WebMessagePort.
 */
package com.alipay.mywebview.sdk;

import android.os.Handler;

public interface WebMessagePort {
    interface WebMessageCallback {
        void onMessage(WebMessagePort port, WebMessage message);
    }

    void postMessage(WebMessage message);

    void close();

    void setWebMessageCallback(WebMessageCallback callback, Handler handler);
}
