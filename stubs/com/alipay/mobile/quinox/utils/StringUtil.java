// Stand-in for the quinox StringUtil: collections and maps as text for logs.
package com.alipay.mobile.quinox.utils;

import java.util.Collection;
import java.util.Map;

public class StringUtil {
    public static String collection2String(Collection<?> c) { return c == null ? "null" : c.toString(); }
    public static boolean isEmpty(CharSequence s) { return s == null || s.length() == 0; }

    public static boolean equals(String a, String b) { return a == null ? b == null : a.equals(b); }

    public static String map2String(Map<?, ?> m) { return m == null ? "null" : m.toString(); }
}
