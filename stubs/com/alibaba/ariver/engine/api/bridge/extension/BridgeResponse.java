/*
 * Stand-in for Ariver's BridgeResponse: the standard answers to a JS call. get() gives a fresh JSON object each
 * time, so a caller may add fields to it.
 */
package com.alibaba.ariver.engine.api.bridge.extension;

import com.alibaba.fastjson.JSONObject;

public class BridgeResponse {
    public static final BridgeResponse SUCCESS = new BridgeResponse(true, 0, null);
    public static final BridgeResponse NOT_FOUND = new BridgeResponse(false, 1, "not found");

    private final boolean success;
    private final int error;
    private final String errorMessage;

    private BridgeResponse(boolean success, int error, String errorMessage) {
        this.success = success;
        this.error = error;
        this.errorMessage = errorMessage;
    }

    public JSONObject get() {
        JSONObject result = new JSONObject();
        result.put("success", success);
        if (!success) {
            result.put("error", error);
            result.put("errorMessage", errorMessage);
        }
        return result;
    }
}
