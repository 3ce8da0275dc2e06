/*
 * Static entry points that fetch the NwThreadManager from DalleRenManagerHolder on every call and
 * forward to it. Any Throwable from the lookup or the call is passed to ReflectionUtil.log at
 * FINEST instead of reaching the caller.
 */
package app.dalleren;

import com.alipay.mobile.common.netsdkextdependapi.thread.NwThreadManager;

import java.util.logging.Level;

import service.ReflectionUtil;

public class DalleRenUtil {
    public static boolean addIdleTask2(Runnable runnable, String name, int priority) {
        try {
            NwThreadManager manager = DalleRenManagerHolder.getInstance().getService();
            return manager.addIdleTask(runnable, name, priority);
        } catch (Throwable e) {
            ReflectionUtil.log(Level.FINEST, "[DalleRenUtil#addIdleTask] Exception ", e);
            return false;
        }
    }

    public static void executeNormalTask2(Runnable runnable) {
        try {
            NwThreadManager manager = DalleRenManagerHolder.getInstance().getService();
            manager.executeNormalTask(runnable);
        } catch (Throwable e) {
            ReflectionUtil.log(Level.FINEST, "[DalleRenUtil#executeNormalTask] Exception ", e);
        }
    }
}
