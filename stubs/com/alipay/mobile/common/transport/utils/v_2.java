// Stand-in for the mPaaS transport core's cookie helper (obfuscated name v_2): l tells an HttpOnly cookie; i takes
// the Set-Cookie headers of a response into the platform cookie store, for the request's URL.
package com.alipay.mobile.common.transport.utils;

import android.webkit.CookieManager;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.protocol.HttpContext;

public final class v_2 {
    private v_2() {}

    public static boolean l(Cookie cookie) {
        return cookie instanceof BasicClientCookie && ((BasicClientCookie) cookie).containsAttribute("httponly");
    }

    public static void i(HttpHost host, HttpRequest request, HttpResponse response, HttpContext context) {
        Header[] cookies = response.getHeaders("Set-Cookie");
        if (cookies.length == 0) {
            return;
        }
        try {
            CookieManager manager = CookieManager.getInstance();
            String url = host.toURI() + request.getRequestLine().getUri();
            for (Header h : cookies) {
                manager.setCookie(url, h.getValue());
            }
        } catch (Throwable t) {
            b0_2.l("CookieHelper", "set cookie failed: " + t);
        }
    }
}
