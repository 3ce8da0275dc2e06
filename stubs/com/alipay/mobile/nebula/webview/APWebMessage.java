/*
 * Stand-in for the Nebula container's web message.
 */
package com.alipay.mobile.nebula.webview;

public class APWebMessage {
    private final String data;

    public APWebMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
