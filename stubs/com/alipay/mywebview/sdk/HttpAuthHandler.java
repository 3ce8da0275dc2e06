/*
 * Stand-in for the MYWeb kernel's HTTP auth handler, shaped as android.webkit.HttpAuthHandler.
 */
package com.alipay.mywebview.sdk;

public interface HttpAuthHandler {
    boolean useHttpAuthUsernamePassword();

    void cancel();

    void proceed(String username, String password);
}
