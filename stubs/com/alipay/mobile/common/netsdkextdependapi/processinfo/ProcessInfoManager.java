// Stand-in for the mPaaS netsdkextdepend API: the process info service.
package com.alipay.mobile.common.netsdkextdependapi.processinfo;

import android.content.Intent;

public interface ProcessInfoManager {
    String getProcessAlias();
    int getProcessId();
    String getProcessName();
    long getProcessStartTime();
    boolean isCurrentDelayStartPushProcess();
    boolean isInterceptedWhenPreload(Intent intent);
}
