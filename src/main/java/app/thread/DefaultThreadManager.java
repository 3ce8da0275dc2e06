/*
 * Routes background work to the framework's task schedule service, looked up anew on every call,
 * and falls back to the inherited pool when the lookup or the call throws. Exceptions from either
 * attempt are logged and swallowed, so callers never see them.
 */
package app.thread;

import android.text.TextUtils;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.framework.service.common.TaskScheduleService;

import logging.DefaultLogger;
import app.dalleren.DalleRenPool;

@MpaasClassInfo(BundleName = "android-phone-mobilesdk-netsdkextdepend", ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilesdk-netsdkextdepend")
public class DefaultThreadManager extends DalleRenPool {

    /**
     * Returns the service's result, or the inherited pool's result if the service step threw, or
     * false if the runnable is null or both attempts threw.
     */
    @Override
    public boolean addIdleTask(Runnable runnable, String name, int delay) {
        boolean result = false;
        if(runnable == null) {
            DefaultLogger.warn("DefaultDalleRenManager", "[addIdleTask] runnable is null.");
        } else {
            // An empty name is replaced by the runnable's class name so the task stays
            // identifiable.
            if(TextUtils.isEmpty(name)) {
                name = runnable.getClass().getName();
            }

            try {
                TaskScheduleService service = (TaskScheduleService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(TaskScheduleService.class.getName());
                result = service.addIdleTask(runnable, name, delay);
                return result;
            } catch (Throwable e) {
                DefaultLogger.warn("DefaultDalleRenManager", "[addIdleTask] Exception = " + e.toString());

                // The fallback runs only when the service step throws; a false from the service is
                // returned as is, without retrying.
                try {
                    result = super.addIdleTask(runnable, name, delay);
                } catch (Throwable e1) {
                    DefaultLogger.warn("DefaultDalleRenManager", "[addIdleTask] super addIdleTask exception = " + e1.toString());
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Submits to the service's NORMAL executor; if the lookup, acquireExecutor or execute throws,
     * the command goes to the inherited pool, and if that throws too the failure is only logged,
     * leaving the command unrun.
     */
    @Override
    public void executeNormalTask(Runnable command) {
        try {
            ((TaskScheduleService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(TaskScheduleService.class.getName())).acquireExecutor(TaskScheduleService.ScheduleType.NORMAL).execute(command);
        } catch (Throwable e) {
            DefaultLogger.warn("DefaultDalleRenManager", "[executeNormalTask] exception = " + e.toString());

            try {
                super.executeNormalTask(command);
            } catch (Throwable e1) {
                DefaultLogger.warn("DefaultDalleRenManager", "[executeNormalTask] super exception = " + e1.toString());
            }
        }

    }
}
