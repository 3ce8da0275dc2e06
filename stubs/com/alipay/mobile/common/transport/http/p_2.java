// Stand-in for the DTN engine's preconnect entry (obfuscated name p_2), a host engine that is not rebuilt: a(targets)
// takes the hosts to connect ahead; this stand-in opens no connection.
package com.alipay.mobile.common.transport.http;

public final class p_2 {
    private p_2() {}

    /** A host to connect ahead, over TLS when https. */
    public static final class b_2 {
        public final boolean https;
        public final String host;

        public b_2(boolean https, String host) {
            this.https = https;
            this.host = host;
        }
    }

    public static void a(b_2[] targets, boolean async) {}
}
