/*
 * Stand-in for the Nebula container's H5BridgeContext: how a native part answers a page's call or sends the page
 * an event.
 */
package com.alipay.mobile.h5container.api;

import com.alibaba.fastjson.JSONObject;

public interface H5BridgeContext {
    boolean sendBridgeResult(JSONObject result);

    void sendToWeb(String action, JSONObject param, H5CallBack callback);
}
