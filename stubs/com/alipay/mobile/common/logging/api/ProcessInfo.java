// Stand-in for the mPaaS logging SDK's process info: the process name and whether it is the main (package name)
// or the tools (":tools") process. No process here is started by a scheme link, so there is no startup Uri.
package com.alipay.mobile.common.logging.api;

import android.app.Application;
import android.net.Uri;

public class ProcessInfo {
    public String getProcessName() { return Application.getProcessName(); }
    public boolean isMainProcess() {
        return LoggerFactory.getLogContext().getApplicationContext().getPackageName().equals(getProcessName());
    }
    public boolean isToolsProcess() { return getProcessName().endsWith(":tools"); }
    public Uri getStartupData() { return null; }
}
