/*
 * Part of the MYWeb WebView stand-in: a MYWeb message port over a system web view's port.
 */
package com.alipay.mywebview.sdk;

import android.os.Handler;

/**
 * Incoming messages keep only their data when handed to the MYWeb callback, so ports sent with
 * them are dropped, unlike android.webkit, which delivers them with the message.
 */
final class SystemMessagePort implements WebMessagePort {
    private final android.webkit.WebMessagePort port;

    SystemMessagePort(android.webkit.WebMessagePort port) {
        this.port = port;
    }

    static android.webkit.WebMessage unwrap(WebMessage message) {
        WebMessagePort[] ports = message.getPorts();
        if (ports == null) {
            return new android.webkit.WebMessage(message.getData());
        }
        android.webkit.WebMessagePort[] system = new android.webkit.WebMessagePort[ports.length];
        for (int i = 0; i < ports.length; i++) {
            system[i] = ((SystemMessagePort) ports[i]).port;
        }
        return new android.webkit.WebMessage(message.getData(), system);
    }

    @Override
    public void postMessage(WebMessage message) {
        port.postMessage(unwrap(message));
    }

    @Override
    public void close() {
        port.close();
    }

    @Override
    public void setWebMessageCallback(final WebMessageCallback callback, Handler handler) {
        port.setWebMessageCallback(callback == null ? null : new android.webkit.WebMessagePort.WebMessageCallback() {
            @Override
            public void onMessage(android.webkit.WebMessagePort system, android.webkit.WebMessage message) {
                callback.onMessage(SystemMessagePort.this, new WebMessage(message.getData()));
            }
        }, handler);
    }
}
