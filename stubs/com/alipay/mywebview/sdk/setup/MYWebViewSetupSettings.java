/*
 * Stand-in for the MYWeb SDK's setup settings: the fields the app fills before the kernel loads.
 */
package com.alipay.mywebview.sdk.setup;

import android.app.Application;
import android.os.Bundle;

import com.alipay.mywebview.sdk.extension.ICrashHandler;
import com.alipay.mywebview.sdk.extension.OnNoRespondingListener;
import com.alipay.mywebview.sdk.extension.OnTraceEventListener;

import java.util.Map;
import java.util.Set;

public class MYWebViewSetupSettings {
    public MYWebViewLog.Proxy LOG_PROXY;
    public boolean LOG_VERBOSE;
    public boolean XRIVER_SUPPORT;
    public ICrashHandler CRASH_HANDLER;
    public OnNoRespondingListener ON_NO_RESPONDING_LISTENER;
    public OnTraceEventListener TRACE_EVENT_LISTENER;
    public Set<String> ACTIVATION_CODE;
    public Application APPLICATION;
    public boolean FORCE_UNZIP_SO;
    public int PROCESS_TYPE;
    public String SANDBOXED_PRIVILEGED_SERVICES_NAME;
    public String SANDBOXED_SERVICES_NAME;
    public Bundle BIND_SERVICE_BUNDLE;
    public String DATA_DIRECTORY_PREFIX;
    public Map<String, String> CMD_LINE_SWITCH;
    public Set<String> ENABLED_FEATURE_LIST;
    public Set<String> DISABLE_FEATURE_LIST;
}
