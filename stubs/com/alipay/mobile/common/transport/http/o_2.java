// Stand-in for the mPaaS transport core's worker factory (obfuscated name o_2): holds the Context and the shared
// HTTP client (k), makes a worker for each request (g) and shuts the client down (d).
package com.alipay.mobile.common.transport.http;

import android.content.Context;

public class o_2 {
    public final Context context;
    private e_2 client;

    public o_2(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public synchronized e_2 k() {
        if (client == null) {
            client = e_2.x("mPaaS-Transport");
        }
        return client;
    }

    public u_2 g(s_2 request) { return new u_2(this, request); }

    public void d() { k().getConnectionManager().shutdown(); }
}
