// Stand-in for the mPaaS transport core's worker factory (obfuscated name o_2): holds the Context and the shared
// HTTP client (k), makes a worker for each request (g), sends a transport request on a worker in the background (f:
// the future's response holds the body; a status other than 200 fails it) and shuts the client down (d).
package com.alipay.mobile.common.transport.http;

import android.content.Context;

import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import response.HttpResponse2;
import transport.RpcResponse;
import transport.TransportRequest;

public class o_2 {
    private static final ExecutorService CALLS = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "mPaaS-Transport-call");
        t.setDaemon(true);
        return t;
    });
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

    public Future<RpcResponse> f(final TransportRequest request) {
        Callable<RpcResponse> call = () -> {
            rpc.RpcResponse response = g((s_2) request).call();
            if (response instanceof HttpResponse2) {
                HttpResponse2 http = (HttpResponse2) response;
                try (InputStream in = http.getBodyStream()) {
                    if (http.getStatusCode() != 200) {
                        throw new HttpException(http.getStatusCode(), http.getReasonPhrase());
                    }
                    response.setResData(in.readAllBytes());
                }
            }
            return response;
        };
        return CALLS.submit(call);
    }

    public void d() { k().getConnectionManager().shutdown(); }
}
