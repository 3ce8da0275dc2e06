/*
 * Stand-in for the MYWeb SDK's trace hook: the kernel reports load events and message-channel traffic.
 */
package com.alipay.mywebview.sdk.extension;

import java.util.Map;

public interface OnTraceEventListener {
    void onTraceEvent(int code, String message);

    void onTraceEvent(int code, Map<String, String> params);

    void OnWebviewMessageChannel(int type, long id, String message);
}
