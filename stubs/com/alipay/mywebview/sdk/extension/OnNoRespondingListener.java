/*
 * Stand-in for the MYWeb SDK's hang hook: the kernel's watchdog reports a thread that stopped responding, and an
 * ANR alarm of a render process.
 */
package com.alipay.mywebview.sdk.extension;

import java.util.Map;

public interface OnNoRespondingListener {
    void onNoResponding(Map<String, Object> msgBundle);

    void onRenderAnrAlarm(Map<String, Object> alarmMap);
}
