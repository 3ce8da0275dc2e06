/*
 * A fallback process info manager that returns fixed values without any lookup: "unknown" for
 * alias and name, 0 for the id, -1 for the start time, and false for both checks, whatever intent
 * is passed.
 */
package app.processinfo;

import android.content.Intent;

import com.alipay.mobile.common.netsdkextdependapi.processinfo.ProcessInfoManager;

public class DefaultProcessInfoManager implements ProcessInfoManager {

    @Override
    public String getProcessAlias() {
        return "unknown";
    }

    @Override
    public int getProcessId() {
        return 0;
    }

    @Override
    public String getProcessName() {
        return "unknown";
    }

    @Override
    public long getProcessStartTime() {
        return -1;
    }

    @Override
    public boolean isCurrentDelayStartPushProcess() {
        return false;
    }

    @Override
    public boolean isInterceptedWhenPreload(Intent intent) {
        return false;
    }
}
