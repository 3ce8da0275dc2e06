/*
 * Sends MYWeb thread and creation monitoring events to the H5 exception log. Each wrapper method
 * fixes an event id and passes its two maps to logEvent, which builds the record and submits it.
 */
package com.alipay.mobile.nebulamyweb.sdk_shell.util;

import android.text.TextUtils;

import com.alipay.mobile.nebula.log.H5LogData;
import com.alipay.mobile.nebula.log.H5LogUtil;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;

import java.util.Map;

public class LogHelper {
    public static final String TAG = "MYWeb:LogHelper";

    public static final String ANR_EVENT_ID = "MYWEBVIEW_THREAD_ANR";
    public static final String RESET_EVENT_ID = "MYWEBVIEW_THREAD_RESET";
    public static final String DUMP_EVENT_ID = "MYWEBVIEW_THREAD_DUMP";
    public static final String CREATE_EARLY_EVENT_ID = "MYWEBVIEW_CREATE_EARLY";

    public static void logThreadAnr(Map<String, Object> param1, Map<String, Object> param2) {
        logEvent(ANR_EVENT_ID, param1, param2);
    }

    public static void logCreateEarly(Map<String, Object> param1, Map<String, Object> param2) {
        logEvent(CREATE_EARLY_EVENT_ID, param1, param2);
    }

    public static void logThreadReset(Map<String, Object> param1, Map<String, Object> param2) {
        logEvent(RESET_EVENT_ID, param1, param2);
    }

    /**
     * An empty seed logs nothing. Every record carries the process flag and a "monitor" key set to
     * null in param1. The first map is added under param3 and the second under param4, and a null
     * map leaves its slot unfilled. Any failure while building or submitting is logged here and
     * not passed to the caller.
     */
    public static void logEvent(String seed, Map<String, Object> param1, Map<String, Object> param2) {
        if (TextUtils.isEmpty(seed)) {
            return;
        }

        try {
            H5LogData data = H5LogData.seedId(seed)
                    .param1()
                    .add("isMainProcess", String.valueOf(H5Utils.isMainProcess()))
                    .add("monitor", null);
            if (null != param1) {
                data.param3().addMapParam(param1);
            }
            if (null != param2) {
                data.param4().addMapParam(param2);
            }

            H5LogUtil.logH5Exception(data);
        } catch (Throwable e) {
            H5Log.e(TAG, "log exception error: " + e.getMessage());
        }
    }
}
