// Stand-in for the mPaaS RPC client's response-header listener (RpcHeaderListener): told of each RPC response's
// headers.
package com.alipay.mobile.common.rpc;

public interface RpcHeaderListener {
    void onRpcHeaderUpdateEvent(i headerEvent);
}
