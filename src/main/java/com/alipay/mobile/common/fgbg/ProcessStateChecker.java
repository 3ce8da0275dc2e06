/*
 * Reports whether any process in the ActivityManager's running list belongs to this app, counting
 * names equal to the package name or containing ":lite"; a missing ActivityManager, a null process
 * list or any thrown error all give true.
 */
package com.alipay.mobile.common.fgbg;

import android.app.ActivityManager;
import android.content.Context;

import com.alipay.mobile.quinox.utils.TraceLogger;

import java.util.List;

public class ProcessStateChecker {
    /**
     * A null entry or null process name gives false; a name such as "pkg:lite" matches through the
     * substring test even though it differs from the package name.
     */
    public static boolean isAppProcess(Context context, ActivityManager.RunningAppProcessInfo appProcess){
        if (appProcess == null || appProcess.processName == null) {
            return false;
        } else if (appProcess.processName.equals(context.getPackageName()) || appProcess.processName.contains(":lite")) {
            return true;
        }
        return false;
    }

    // Defaults to true when the running processes cannot be determined.
    public static boolean isAppProcessRunning(Context context){
        boolean isAppProcessRunning = true;
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        if(am != null){
            try{
                List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
                if(processInfos != null){
                    // Only a non-null list resets the default to false, so an empty list reports
                    // not running.
                    isAppProcessRunning = false;
                    for(ActivityManager.RunningAppProcessInfo appProcess : processInfos){
                        isAppProcessRunning = isAppProcess(context, appProcess);
                        if(isAppProcessRunning) break;
                    }
                }
            }catch(Throwable e){ TraceLogger.w("FgBgMonitorImpl", e); isAppProcessRunning = true;}
        }
        return isAppProcessRunning;
    }
}
