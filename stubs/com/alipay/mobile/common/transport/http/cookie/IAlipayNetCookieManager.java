/*
 * Stand-in for the mPaaS network SDK's cookie manager interface: the members the app's cookie.AndroidCookieManager
 * implements, as android.webkit.CookieManager has them.
 */
package com.alipay.mobile.common.transport.http.cookie;

import android.webkit.ValueCallback;

public interface IAlipayNetCookieManager {
    void flush();

    String getCookie(String url);

    boolean hasCookies();

    void removeAllCookie();

    void removeAllCookies(ValueCallback<Boolean> callback);

    void setAcceptCookie(boolean accept);

    void setCookie(String url, String value, ValueCallback<Boolean> callback);

    void setCookie(String url, String value);
}
