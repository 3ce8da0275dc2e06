/*
 * Schedules a delayed self-termination of the app process once a restart is requested and the app
 * is in the background, and records when that kill happens. setNeedRestart2 stores the shared
 * needRestart flag and, if the kill conditions already hold, asks the singleton to schedule
 * killProcessRunnable one minute later. The runnable checks the conditions again and either kills
 * the process or pauses the task. pauseKillProcess and resumeKillProcess toggle the static
 * killTaskPaused flag around stopKillProcess and startKillProcess, and all four synchronize on the
 * instance. A kill timestamp is written to the default shared preferences only after
 * markKillProcessFlag, and clearKillProcessFlag removes it only while that flag is unset.
 */
package app.cyneno;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.preference.PreferenceManager;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.quinox.asynctask.AsyncTaskExecutor;
import com.alipay.mobile.quinox.utils.MonitorLogger;
import com.alipay.mobile.quinox.utils.ReflectUtil;
import com.alipay.mobile.quinox.utils.SystemUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class KillProcessManager {

    public static KillProcessManager instance;

    public static String TAG = "KillProcess";

    public Map<String, String> extras = new ConcurrentHashMap<String, String>();
    /**
     * Pending scheduled kill task. It is null when nothing is scheduled or after stopKillProcess
     * cancels it, and it is only touched inside the synchronized start and stop methods.
     */
    public ScheduledFuture<?> killProcessFuture;

    public static AtomicBoolean needRestart = new AtomicBoolean(false);

    /**
     * Becomes true only when stopKillProcess actually cancelled a task. resumeKillProcess clears
     * it before rescheduling.
     */
    public static AtomicBoolean killTaskPaused = new AtomicBoolean(false);
    public final Runnable killProcessRunnable;
    /**
     * Once true, storeKillProcessFlag writes a timestamp before the kill, and clearKillProcessFlag
     * leaves any stored timestamp in place.
     */
    public static AtomicBoolean needKillProcessFlag = new AtomicBoolean(false);

    public KillProcessManager(final Context context) {
        // Runs one minute after startKillProcess. The conditions are checked again here because
        // the app may have returned to the foreground, or the restart may have been withdrawn,
        // during the wait.
        killProcessRunnable = new Runnable() {
            @Override
            public void run() {
                if (checkKillConditions(context)) {
                    LoggerFactory.getTraceLogger().error(TAG, "App is in background, kill process");
                    killProcess(context);
                } else {
                    LoggerFactory.getTraceLogger().info(TAG, "App is not in background, cancel kill process");
                    // Pausing nulls killProcessFuture and sets killTaskPaused, so a later
                    // resumeKillProcess can schedule a fresh task.
                    pauseKillProcessCompat();
                }
            }
        };

    }

    public static boolean checkKillConditions(Context context) {
        // Defaults to true. If the reflective call throws, or returns null and unboxing fails,
        // this condition therefore does not block the kill.
        boolean isAllLiteProcessHide = true;
        try {
            isAllLiteProcessHide = (Boolean) ReflectUtil.invokeMethod("com.alipay.mobile.liteprocess.LiteProcessApi", "isAllLiteProcessHide");
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().warn(TAG, e);
        }
        boolean isAppOnBackground = SystemUtil.isAppOnBackground(context);
        boolean isNeedRestart = needRestart.get();

        LoggerFactory.getTraceLogger().warn(TAG,
            "isAppOnBackground=" + isAppOnBackground + " needRestart=" + isNeedRestart + " isAllLiteProcessHide="
                + isAllLiteProcessHide);
        // All three must hold. For example, background=true and needRestart=true with a lite
        // process still visible gives false.
        return isAppOnBackground && isNeedRestart && isAllLiteProcessHide;
    }

    /**
     * The runnable built here captures the first caller's context, and every later kill uses it.
     */
    public static KillProcessManager getInstance(Context context) {
        if (instance == null) {
            synchronized (KillProcessManager.class) {
                if (instance == null) {
                    instance = new KillProcessManager(context);
                }
            }
        }
        return instance;
    }

    public static void setNeedRestart2(Context context, boolean isNeedRestart) {
        LoggerFactory.getTraceLogger().warn(TAG,  new RuntimeException("Record: setNeedRestart(needRestart="
            + isNeedRestart + ")"));
        // The expected value is the negation of the new one, so this simply stores isNeedRestart
        // and leaves it unchanged when it already matches.
        needRestart.compareAndSet(!isNeedRestart, isNeedRestart);
        if (isNeedRestart) {
            // A task is scheduled here only if the kill conditions already hold at the moment the
            // restart is requested; otherwise nothing is scheduled by this call.
            boolean conditionAllow = checkKillConditions(context);
            if (conditionAllow) {
                LoggerFactory.getTraceLogger().warn(TAG, "allowKillProcess, startKillProcess!");
                getInstance(context).startKillProcess();
            }
        } else {
            getInstance(context).stopKillProcess();
        }
    }

    public void putExtra(String key, String value) {
        this.extras.put(key, value);
    }

    @Deprecated
    public synchronized boolean pauseKillProcessCompat() {
        return pauseKillProcess();
    }

    public void clearKillProcessFlag(Context context) {
        LoggerFactory.getTraceLogger().info(TAG, "clearKillProcessFlag, sNeedKillProcessFlag=" + needKillProcessFlag.get());
        if (needKillProcessFlag.get()) {
            return;
        }
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            if (sp.contains("valratec_killprocess_time")) {
                String killProcessTime = sp.getString("valratec_killprocess_time", "-1");
                LoggerFactory.getTraceLogger().info(TAG, "clearKillProcessFlag, his killProcessTime=" + killProcessTime);
                // Removes the stored timestamp so it is not read again. This branch is reached
                // only when markKillProcessFlag has not been called in this process.
                sp.edit().remove("valratec_killprocess_time").commit();
            } else {
                LoggerFactory.getTraceLogger().info(TAG, "clearKillProcessFlag, his killProcessTime is nothing");
            }
        } catch (Throwable throwable) {
            LoggerFactory.getTraceLogger().warn(TAG, throwable);
        }
    }

    public final void killProcess(Context context) {
        // The flag, the report and the flush all happen before the process is killed, because
        // anything left for later would be lost with the process.
        storeKillProcessFlag(context);
        LoggerFactory.getMonitorLogger().mtBizReport("BIZ_FRAME", "BACK_EXIT_APP", "", extras);
        MonitorLogger.flush(true);
        Process.killProcess(Process.myPid());
        System.exit(0xa);
    }

    public void markKillProcessFlag() {
        LoggerFactory.getTraceLogger().info(TAG, "markKillProcessFlag, ori sNeedKillProcessFlag=" + needKillProcessFlag.get());
        needKillProcessFlag.set(true);
    }

    public synchronized boolean pauseKillProcess() {
        boolean ret = false;

        if (!killTaskPaused.get()) {
            // If stopKillProcess cancels nothing (needRestart is false or no future exists),
            // killTaskPaused stays false and the method returns false.
            killTaskPaused.set(stopKillProcess());
            ret = killTaskPaused.get();
            LoggerFactory.getTraceLogger().info(TAG, "pauseKillProcess, result:" + ret);
        } else {
            LoggerFactory.getTraceLogger().info(TAG, "pauseKillProcess, as kill task has paused");
        }
        return ret;
    }

    public synchronized boolean resumeKillProcess() {
        boolean ret = false;

        if (killTaskPaused.get()) {
            killTaskPaused.set(false);
            // The paused flag is cleared before scheduling, so even a false result from
            // startKillProcess leaves the task marked as not paused.
            ret = startKillProcess();
            LoggerFactory.getTraceLogger().info(TAG, "resumeKillProcess, result:" + ret);
        } else {
            LoggerFactory.getTraceLogger().info(TAG, "resumeKillProcess fail, kill task not paused");
        }
        return ret;
    }

    public synchronized boolean startKillProcess() {
        boolean ret = false;

        if (needRestart.get()) {
            // A new task is scheduled only when none exists or the previous one is done or
            // cancelled, so repeated calls never stack two pending kills.
            if (killProcessFuture == null ||
                (killProcessFuture.isCancelled()) || (killProcessFuture.isDone())) {
                killProcessFuture = AsyncTaskExecutor.getInstance().schedule(killProcessRunnable, "trig_kill_process", 1, TimeUnit.MINUTES);
                ret = true;
                LoggerFactory.getTraceLogger().debug(TAG, "startKillProcess success");
            } else {
                LoggerFactory.getTraceLogger().debug(TAG, "startKillProcess, but kill task has already triggered.");
            }
        }

        return ret;
    }

    public synchronized boolean stopKillProcess() {
        boolean ret = false;

        if (needRestart.get()) {
            if (killProcessFuture != null) {
                // cancel(true) allows a running task to be interrupted. The field is then nulled
                // so startKillProcess treats the slot as free.
                killProcessFuture.cancel(true);
                killProcessFuture = null;
                ret = true;
                LoggerFactory.getTraceLogger().debug(TAG, "stopKillProcess, success");
            } else {
                LoggerFactory.getTraceLogger().debug(TAG, "stopKillProcess, but killProcessFuture=null.");
            }
        }

        return ret;
    }

    public final void storeKillProcessFlag(Context context) {
        LoggerFactory.getTraceLogger().info(TAG, "storeKillProcessFlag, sNeedKillProcessFlag=" + needKillProcessFlag.get());
        if (needKillProcessFlag.get()) {
            try {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                long killProcessTime = System.currentTimeMillis();
                LoggerFactory.getTraceLogger().info(TAG, "storeKillProcessFlag, killProcessTime=" + killProcessTime);
                // commit writes synchronously, so the timestamp is persisted before killProcess
                // ends the process right after.
                sp.edit().putString("valratec_killprocess_time", String.valueOf(killProcessTime)).commit();
            } catch (Throwable throwable) {
                LoggerFactory.getTraceLogger().warn(TAG, throwable);
            }
        }
    }

    @Deprecated
    public synchronized boolean resumeKillProcessCompat() {
        return resumeKillProcess();
    }
}
