/*
 * Worker factory whose g wraps each request in a new RpcHttpWorker bound to this factory, so every
 * request it serves gets RPC handling.
 */
package app.rpc.http;

import android.content.Context;

import com.alipay.mobile.common.transport.http.o_2;
import com.alipay.mobile.common.transport.http.s_2;
import com.alipay.mobile.common.transport.http.u_2;

public class RpcWorkerFactory extends o_2 {
    public RpcWorkerFactory(Context context) {
        super(context);
    }

    @Override
    public u_2 g(s_2 httpUrlRequest) {
        return new RpcHttpWorker(this, httpUrlRequest);
    }
}
