// Stand-in for the mPaaS RPC request (obfuscated name com.alipay.mobile.common.rpc.transport.c_2): its extension
// info and extra parameters.
package com.alipay.mobile.common.rpc.transport;

import java.util.HashMap;
import java.util.Map;

import rpc.ext.RpcExtInfo;

public class c_2 {
    public RpcExtInfo rpcExtInfo;
    public final Map<String, String> extParams = new HashMap<>();

    public RpcExtInfo getRpcExtInfo() { return rpcExtInfo; }

    public void addExtParam(String key, String value) { extParams.put(key, value); }
}
