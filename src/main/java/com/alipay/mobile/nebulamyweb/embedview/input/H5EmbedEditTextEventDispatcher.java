/*
 * Forwards an input-field event to the web page through the bridge context. Key code, key string,
 * extra data, value and element id are wrapped in a data object and sent under the event name
 * "nbcomponent.input." followed by the given type. Nothing is sent when the bridge context is
 * null.
 */
package com.alipay.mobile.nebulamyweb.embedview.input;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.util.H5Log;

import java.lang.ref.WeakReference;

public class H5EmbedEditTextEventDispatcher {

    public static final String LOG_TAG = "H5EmbedEditTextEventDispatcher";

    public WeakReference<H5Page> page;

    public H5EmbedEditTextEventDispatcher(WeakReference<H5Page> page) {
        this.page = page;
        if (page != null) {
            page.get();
        }
    }

    public void dispatchEvent(H5BridgeContext h5BridgeContext, String element, String type, int keyCode, String strKey, String extData, String value) {
        if (h5BridgeContext != null) {
            JSONObject input = new JSONObject();
            input.put("keyCode", keyCode);
            input.put("strKey", strKey);
            input.put("extData", extData);
            input.put("value", value);
            input.put("element", element);
            // The payload's type is always "input"; the event kind is carried only in the event
            // name.
            input.put("type", "input");

            JSONObject response = new JSONObject();
            response.put("data", input);

            h5BridgeContext.sendToWeb("nbcomponent.input." + type, response, null);
            H5Log.d(LOG_TAG, "sendMsgToH5: " + type + ":" + response.toJSONString());
        }
    }
}
