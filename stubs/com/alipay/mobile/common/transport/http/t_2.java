// Stand-in for the mPaaS transport core's HTTP response (HttpUrlResponse, obfuscated members): an RPC response
// with its headers (j).
package com.alipay.mobile.common.transport.http;

import rpc.RpcResponse;

public class t_2 extends RpcResponse {
    public final HttpUrlHeader header;

    public t_2(HttpUrlHeader header) {
        this.header = header;
    }

    public HttpUrlHeader j() { return header; }
}
