/*
 * Stand-in for the Nebula container's cookie manager interface (com.alipay.mobile.cookie): the members the
 * app's web.cookie adapters implement, as android.webkit.CookieManager has them.
 */
package com.alipay.mobile.cookie;

import android.webkit.ValueCallback;
import android.webkit.WebView;

public interface IAlipayCookieManager {
    void flush();

    String getCookie(String url);

    void removeAllCookie();

    void removeAllCookies(ValueCallback<Boolean> callback);

    void setAcceptCookie(boolean accept);

    void setAcceptThirdPartyCookies(WebView webView, boolean accept);

    void setCookie(String url, String value, ValueCallback<Boolean> callback);

    void setCookie(String url, String value);
}
