// Stand-in for the mPaaS RPC gateway environment settings (RpcMgwEnvConfigSettings): values by API key.
package com.alipay.mobile.commonbiz.api.rpc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RpcMgwEnvConfigSettings {
    private static final Map<String, Object> CONFIG = new ConcurrentHashMap<>();

    private RpcMgwEnvConfigSettings() {}

    public static void setRpcMgwEnvConfig(String apiKey, Object value) {
        if (value == null) {
            CONFIG.remove(apiKey);
        } else {
            CONFIG.put(apiKey, value);
        }
    }
}
