// Stand-in for the mPaaS transport core's unified error codes (obfuscated name a_2): a_3.n is the network error
// family, b_2.a a server-side failure, b_2.b a cancelled call, b_2.c a failed login refresh.
package com.alipay.mobile.common.transport.monitor;

public final class a_2 {
    private a_2() {}

    public static final class a_3 {
        public static final String n = "NET";
    }

    public static final class b_2 {
        public static final String a = "SERVER";
        public static final String b = "CANCELED";
        public static final String c = "LOGIN";
    }
}
