/*
 * Stand-in for the Alipay payment SDK (com.alipay.sdk.app): payments can't be had here. Every order answers
 * unpaid: resultStatus "6001" (cancelled) when the Alipay app is missing, as it always is under Robolectric.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
