// Stand-in for the mPaaS global-message RPC interface (GlobalMessageRpcService): the operations the sync channel
// sends over RPC.
package com.alipay.mobile.common.netsdkextdepend.rpc;

public interface GlobalMessageRpcService {
    GlobalMessageRpcResponsePB report4012(GlobalMessageRpcRequestPB request);

    GlobalMessageRpcResponsePB getGlobalMessage(GlobalMessageRpcRequestPB request);

    GlobalMessageRpcResponsePB ackGlobalMessage(GlobalMessageRpcRequestPB request);
}
