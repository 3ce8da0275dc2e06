// Stand-in for the mPaaS transport core's string checks (obfuscated name f1_2): O is "empty".
package com.alipay.mobile.common.transport.utils;

public final class f1_2 {
    private f1_2() {}

    public static boolean O(String s) { return s == null || s.length() == 0; }
}
