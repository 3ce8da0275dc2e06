// Stand-in for the mPaaS transport core's cookie store (obfuscated name g_2), over the platform CookieManager: b sets
// a cookie line for a domain (".x.com") or URL, c writes the cookies out, h().d() tells whether cookies remain.
package com.alipay.mobile.common.transport.http;

import android.content.Context;
import android.webkit.CookieManager;

public final class g_2 {
    private static final g_2 INSTANCE = new g_2();

    public static g_2 h() { return INSTANCE; }

    public boolean d() { return CookieManager.getInstance().hasCookies(); }

    public static void b(String domainOrUrl, String cookie, Context context) {
        String url = domainOrUrl;
        if (url != null && !url.contains("://")) {
            url = "https://" + (url.startsWith(".") ? url.substring(1) : url);
        }
        CookieManager.getInstance().setCookie(url, cookie);
    }

    public static void c() { CookieManager.getInstance().flush(); }
}
