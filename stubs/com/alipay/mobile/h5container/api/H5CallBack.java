/*
 * Stand-in for the Nebula container's H5CallBack: the page's answer to a message sent to it.
 */
package com.alipay.mobile.h5container.api;

import com.alibaba.fastjson.JSONObject;

public interface H5CallBack {
    void onCallBack(JSONObject result);
}
