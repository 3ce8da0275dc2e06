/*
 * Adapts an RpcConfig into a Transport. execute hands each request to the config's shared
 * httpTransport through its f method and returns that future unchanged.
 */
package app.valratec;

import com.alipay.mobile.common.transport.Transport;
import transport.RpcResponse;
import transport.TransportRequest;

import java.util.concurrent.Future;

public class RpcTransport implements Transport {
    public final RpcConfig config;

    public RpcTransport(RpcConfig config) {
        this.config = config;
    }

    @Override
    public Future<RpcResponse> execute(TransportRequest transportRequest) {
        return RpcConfig.getHttpTransport(this.config).f(transportRequest);
    }
}
