// Stand-in for the mPaaS transport interface (com.alipay.mobile.common.transport.Transport): sends one request and
// hands back its response as a future.
package com.alipay.mobile.common.transport;

import java.util.concurrent.Future;

import transport.RpcResponse;
import transport.TransportRequest;

public interface Transport {
    Future<RpcResponse> execute(TransportRequest request);
}
