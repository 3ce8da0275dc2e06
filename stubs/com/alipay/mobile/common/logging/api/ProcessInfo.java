// Stand-in for the mPaaS logging SDK's process info: the process name and whether it is the main (package name)
// or the tools (":tools") process.
package com.alipay.mobile.common.logging.api;

import android.app.Application;

public class ProcessInfo {
    public String getProcessName() { return Application.getProcessName(); }
    public boolean isMainProcess() {
        return LoggerFactory.getLogContext().getApplicationContext().getPackageName().equals(getProcessName());
    }
    public boolean isToolsProcess() { return getProcessName().endsWith(":tools"); }
}
