// Stand-in for the mPaaS monitor logger: writes each report (business, performance, footprint, exception) and
// each upload-size setting to logcat.
package com.alipay.mobile.common.logging.api;

import android.util.Log;

import com.alipay.mobile.common.logging.api.monitor.ExceptionID;
import com.alipay.mobile.common.logging.api.monitor.Performance;

import java.util.Map;

public class MonitorLogger {
    public void mtBizReport(String bizName, String subName, String failCode, Map<String, String> extParams) {
        Log.i("MonitorLogger", bizName + "/" + subName + "/" + failCode + " " + extParams);
    }

    public void performance(String bizType, Performance p) {
        Log.i("MonitorLogger", "performance " + bizType + " " + p);
    }

    public void footprint(String category, String errorCode, String errorMsg, String traceId, String api,
            Map<String, String> bizInfo) {
        Log.i("MonitorLogger", "footprint " + category + " " + errorCode + " " + errorMsg + " " + traceId + " " + api + " " + bizInfo);
    }

    public void exception(ExceptionID id, Throwable t) {
        Log.w("MonitorLogger", "exception " + id, t);
    }

    public void setUploadSize(String category, int size) {
        Log.i("MonitorLogger", "upload size " + category + " " + size);
    }
}
