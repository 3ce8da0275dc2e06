/*
 * Stand-in for the Nebula container's H5BridgeContext: how a native part answers a page's call.
 */
package com.alipay.mobile.h5container.api;

import com.alibaba.fastjson.JSONObject;

public interface H5BridgeContext {
    boolean sendBridgeResult(JSONObject result);
}
