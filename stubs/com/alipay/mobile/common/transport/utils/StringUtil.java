// Stand-in for the mPaaS transport core's string helper (StringUtil): emptiness and the upper-case form of an HTTP
// method for signing.
package com.alipay.mobile.common.transport.utils;

import java.util.Locale;

public final class StringUtil {
    private StringUtil() {}

    public static boolean isEmpty(String s) { return s == null || s.length() == 0; }

    public static String normalizeBody(String method) { return method == null ? "" : method.toUpperCase(Locale.ROOT); }
}
