// Stand-in for the mPaaS RPC extension callback interface (RpcExtCallback), registered with the RPC extension manager.
package com.alipay.mobile.common.rpc.ext;

public interface RpcExtCallback {
}
