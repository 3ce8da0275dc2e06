// Stand-in for the mPaaS monitor logger: writes each report to logcat.
package com.alipay.mobile.common.logging.api;

import android.util.Log;

import java.util.Map;

public class MonitorLogger {
    public void mtBizReport(String bizName, String subName, String failCode, Map<String, String> extParams) {
        Log.i("MonitorLogger", bizName + "/" + subName + "/" + failCode + " " + extParams);
    }
}
