/*
 * Turns parsed HTTP cookies into Set-Cookie style strings and hands each one to g_2.b under a host
 * key, and can also trigger a cookie reset. setCookies builds one attribute string per cookie and,
 * when z is set, gathers trimmed name/value pairs into a map that is passed on once after the
 * loop; it finishes with g_2.c(). resetCookieOnSession calls resetCookie only when the
 * FORCE_RESET_COOKIE switch is T, and when d0_2.H accepts str2, only if an ALIPAYJSESSIONID cookie
 * is present.
 */
package app.transport.net;

import android.content.Context;
import android.text.TextUtils;

import com.alipay.mobile.common.transport.config.TransportConfigureItem;
import com.alipay.mobile.common.transport.http.g_2;
import com.alipay.mobile.common.transport.utils.b0_2;
import com.alipay.mobile.common.transport.utils.d0_2;
import com.alipay.mobile.common.transport.utils.i;
import com.alipay.mobile.common.transport.utils.v_2;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.transport.config.ConfigManager;
import network.CellularConfig;
import context.RequestContext;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.DateUtils;

public class CookieUtils {
    public static void resetCookie(String str, RequestContext requestContext) {
        // A null or empty API name skips everything, including CellularConfig.clearCookies().
        if (!TextUtils.isEmpty(str)) {
            b0_2.h("HttpWorkerCookieUtils", "reset cookie. API=" + str);
            CellularConfig.clearCookies();
            // After clearing, a true result from g_2.h().d() counts as failure: F is passed under
            // R_COOKIE and the method returns before T is passed.
            if (g_2.h().d()) {
                i.g(requestContext.getMonitorContext(), "R_COOKIE", "F");
                b0_2.h("HttpWorkerCookieUtils", "reset cookie fail!");
                return;
            }
            i.g(requestContext.getMonitorContext(), "R_COOKIE", "T");
            b0_2.h("HttpWorkerCookieUtils", "reset cookie success!");
        }
    }

    public static void setCookies(List<Cookie> list, Context context, boolean z, String str) {
        String host;
        // Read once per call; when T, each cookie is keyed by its own domain instead of the URL
        // str.
        boolean equalsString = ConfigManager.getInstance().equalsString(TransportConfigureItem.SET_COOKIE_KEY_USE_DOMAIN_SWITCH, "T");
        Map<String, String> linkedHashMap = new LinkedHashMap<>();
        for (Cookie cookie : list) {
            // A later cookie with the same trimmed name overwrites the earlier value but keeps the
            // first insertion position.
            if (z && !TextUtils.isEmpty(cookie.getName()) && !TextUtils.isEmpty(cookie.getValue())) {
                linkedHashMap.put(cookie.getName().trim(), cookie.getValue().trim());
            }
            // Builds, for example, "sid=abc; domain=example.com; path=/; Secure" and leaves out
            // each empty attribute.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(cookie.getName());
            stringBuilder.append("=");
            stringBuilder.append(cookie.getValue());
            if (!TextUtils.isEmpty(cookie.getDomain())) {
                stringBuilder.append("; domain=");
                stringBuilder.append(cookie.getDomain());
            }
            if (!TextUtils.isEmpty(cookie.getPath())) {
                stringBuilder.append("; path=");
                stringBuilder.append(cookie.getPath());
            }
            if (cookie.getExpiryDate() != null) {
                try {
                    String expires = DateUtils.formatDate(cookie.getExpiryDate(), "EEE, dd-MMM-yyyy HH:mm:ss z");
                    stringBuilder.append("; expires=");
                    stringBuilder.append(expires);
                } catch (Throwable th) {
                    b0_2.l("HttpWorkerCookieUtils", "expires format exception. " + th.toString());
                }
            }
            if (cookie.isSecure()) {
                stringBuilder.append("; Secure");
            }
            if (v_2.l(cookie)) {
                stringBuilder.append("; HttpOnly");
            }
            host = cookie.getDomain();
            String stringBuilder2 = stringBuilder.toString();
            if (equalsString) {
                // With no domain, the URL str is the key; "example.com" becomes ".example.com",
                // while ".example.com" is kept as it is.
                if (TextUtils.isEmpty(host)) {
                    host = str;
                } else if (!host.startsWith(".")) {
                    host = "." + host;
                }
                b0_2.b("HttpWorkerCookieUtils", "set cookie. key=" + host + "  cookie=" + cookie.getName() + " .url=" + str);
                g_2.b(host, stringBuilder2, context);
            } else {
                b0_2.b("HttpWorkerCookieUtils", "set cookie. key=" + str + "  cookie=" + cookie.getName());
                g_2.b(str, stringBuilder2, context);
            }
        }
        // The map is passed on only when non-empty, keyed by d0_2.y(str).
        if (!linkedHashMap.isEmpty()) {
            host = d0_2.y(str);
            com.alipay.mobile.common.transport.http.i.g(host, linkedHashMap);
        }
        linkedHashMap.clear();
        // Runs once after the loop, even for an empty list.
        g_2.c();
    }

    public static void resetCookieOnSession(List<Cookie> list, String str, RequestContext requestContext, String str2) {
        if (ConfigManager.getInstance().equalsString(TransportConfigureItem.FORCE_RESET_COOKIE, "T")) {
            // When d0_2.H(str2) is true, the reset happens only if a cookie is named
            // ALIPAYJSESSIONID, ignoring case; otherwise it happens unconditionally.
            if (d0_2.H(str2)) {
                for (Cookie cookie : list) {
                    String name = cookie.getName();
                    if (!TextUtils.isEmpty(name) && name.equalsIgnoreCase("ALIPAYJSESSIONID")) {
                        // Returning after the first match makes the reset run at most once.
                        resetCookie(str, requestContext);
                        return;
                    }
                }
                return;
            }
            resetCookie(str, requestContext);
        }
    }
}
