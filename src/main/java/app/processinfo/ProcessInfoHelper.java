/*
 * Static wrappers that fetch the ProcessInfoManager from the ProcessInfoManagerProvider singleton
 * on every call and forward one query to it. Any Throwable, including a NullPointerException from
 * a null manager, is caught and logged at info level through ReflectionUtil.LOGGER. It is then
 * replaced by a fallback: "unknown" for alias and name, -1 for the id and start time, and false
 * for the two checks.
 */
package app.processinfo;

import android.content.Intent;

import com.alipay.mobile.common.netsdkextdependapi.processinfo.ProcessInfoManager;

import service.ReflectionUtil;

public class ProcessInfoHelper {

    /**
     * Nothing is cached here, so each call uses whatever service the provider holds at that
     * moment.
     */
    public static final ProcessInfoManager getProcessInfoManager() {
        return ProcessInfoManagerProvider.getInstance().getService();
    }

    public static String getProcessAlias2() {
        String retValue = null;
        try {
            ProcessInfoManager manager = getProcessInfoManager();
            retValue = manager.getProcessAlias();
        } catch (Throwable throwable) {
            ReflectionUtil.LOGGER.info("getProcessAlias ex:" + throwable.toString());
            retValue = "unknown";
        }
        return retValue;
    }

    /**
     * The failure value -1 differs from the 0 that DefaultProcessInfoManager returns, so callers
     * can tell a failed lookup from the default manager.
     */
    public static int getProcessId2() {
        int retValue = 0;
        try {
            ProcessInfoManager manager = getProcessInfoManager();
            retValue = manager.getProcessId();
        } catch (Throwable throwable) {
            ReflectionUtil.LOGGER.info("getProcessId ex:" + throwable.toString());
            retValue = -1;
        }
        return retValue;
    }

    public static String getProcessName2() {
        String retValue = null;
        try {
            ProcessInfoManager manager = getProcessInfoManager();
            retValue = manager.getProcessName();
        } catch (Throwable throwable) {
            ReflectionUtil.LOGGER.info("getProcessName ex:" + throwable.toString());
            retValue = "unknown";
        }
        return retValue;
    }

    /**
     * The initial 0L is always overwritten, either by the manager's value or by -1 on failure.
     */
    public static long getProcessStartTime2() {
        long retValue = 0L;
        try {
            ProcessInfoManager manager = getProcessInfoManager();
            retValue = manager.getProcessStartTime();
        } catch (Throwable throwable) {
            ReflectionUtil.LOGGER.info("getProcessStartTime ex:" + throwable.toString());
            retValue = -1L;
        }
        return retValue;
    }

    public static boolean isCurrentDelayStartPushProcess2() {
        boolean retValue = false;
        try {
            ProcessInfoManager manager = getProcessInfoManager();
            retValue = manager.isCurrentDelayStartPushProcess();
        } catch (Throwable throwable) {
            ReflectionUtil.LOGGER.info("isCurrentDelayStartPushProcess ex:" + throwable.toString());
            retValue = false;
        }
        return retValue;
    }

    public static boolean isInterceptedWhenPreload2(Intent intent) {
        boolean retValue = false;
        try {
            ProcessInfoManager manager = getProcessInfoManager();
            retValue = manager.isInterceptedWhenPreload(intent);
        } catch (Throwable throwable) {
            ReflectionUtil.LOGGER.info("isInterceptedWhenPreload ex:" + throwable.toString());
            retValue = false;
        }
        return retValue;
    }
}
