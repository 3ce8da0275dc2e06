/*
 * Stand-in for Ariver's BridgeCallback: how a bridge extension answers a mini app's JS call.
 */
package com.alibaba.ariver.engine.api.bridge.extension;

import com.alibaba.fastjson.JSONObject;

public interface BridgeCallback {
    void sendJSONResponse(JSONObject response);
}
