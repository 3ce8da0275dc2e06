/*
 * Stand-in for the MYWeb kernel's web message: its data.
 */
package com.alipay.mywebview.sdk;

public class WebMessage {
    private final String data;

    public WebMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
