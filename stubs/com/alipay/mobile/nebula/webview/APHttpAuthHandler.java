/*
 * Stand-in for the Nebula container's HTTP auth handler.
 */
package com.alipay.mobile.nebula.webview;

public interface APHttpAuthHandler {
    void cancel();

    void proceed(String username, String password);

    boolean useHttpAuthUsernamePassword();
}
