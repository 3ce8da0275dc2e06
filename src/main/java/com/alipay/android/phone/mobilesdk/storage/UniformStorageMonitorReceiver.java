/*
 * Runs a periodic storage statistics report while the app stays in the foreground. A foreground
 * broadcast calls startScheduledReport, which cancels any earlier schedule and submits a task
 * through TaskScheduleService every 10 seconds; a user-leave broadcast cancels it. Each task stops
 * its own schedule once it has run past the configured foreground time or sees the app in the
 * background. reportFuture and reportTask are shared by these methods and touched under the
 * instance lock.
 */
package com.alipay.android.phone.mobilesdk.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import app.storage.UniformStorageStatisManager;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.app.ui.ActivityHelper;
import com.alipay.mobile.framework.service.common.TaskScheduleService;
import com.alipay.tianyan.mobilesdk.TianyanLoggingStatus;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 前后台切换时，搜集Storage相关的信息.
 *
 */
public class UniformStorageMonitorReceiver extends BroadcastReceiver {
    public static final String TAG = "UniformStorageMonitorReceiver";
    public static final long REPORT_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(10);

    public static final long MIN_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(1);

    /**
     * Holds the elapsedRealtime value of the last accepted start. It begins at 0, so the first
     * call passes unless the device booted less than a second earlier.
     */
    public long lastStartTime = 0;
    public final synchronized void startScheduledReport() {
        // Debounce: a start within 1000 ms of the last accepted one is ignored. For example, with
        // starts at 5000 ms and 5800 ms, only the first one schedules.
        if (SystemClock.elapsedRealtime() - lastStartTime <= MIN_INTERVAL_MILLIS) {
            return;
        }
        lastStartTime = SystemClock.elapsedRealtime();

        TaskScheduleService service = (TaskScheduleService)LauncherApplicationAgent.getInstance()
                .getMicroApplicationContext().findServiceByInterface(TaskScheduleService.class.getName());
        // Cancels the previous schedule first, so this receiver keeps at most one scheduled report
        // at a time.
        stopScheduledReport();
        reportFuture = service.scheduleAtFixedRate(new Runnable() {
            public long startTime = 0;
            {
                // The instance initializer runs while the anonymous task is being constructed,
                // before scheduleAtFixedRate receives it, so reportTask always names the newest
                // task. stopOwnReport compares against it, so an older task that is still running
                // cannot cancel the newer schedule.
                reportTask = this;
            }
            @Override
            public void run() {
                // The first run only records startTime; later runs stop once the elapsed time
                // exceeds the limit. With the 480 s default and the 10 s period, the runs from 0
                // through 480 s continue and the run near 490 s cancels, which gives about 49
                // runs.
                if (startTime > 0) {
                    if (SystemClock.elapsedRealtime() - startTime > getStayInForegroundTime()) {
                        stopOwnReport(this);
                        return;
                    }
                }  else {
                    startTime = SystemClock.elapsedRealtime();
                }
                boolean flag = ActivityHelper.isBackgroundRunning();
                boolean flag1 = TianyanLoggingStatus.isMonitorBackground();
                LoggerFactory.getTraceLogger().info(TAG, "scheduledFuture run, flag=" + flag + ",flag1=" + flag1);
                // Either background signal ends the schedule at once; a later foreground broadcast
                // starts a new one.
                if (flag || flag1) {
                    stopOwnReport(this);
                    return ;
                }
                UniformStorageStatisManager statisManager = UniformStorageStatisManager.getInstance();
                if(statisManager.canReport()) {
                    statisManager.report();
                }
            }
        }, "storage_schedule_report", 0, REPORT_INTERVAL_MILLIS, TimeUnit.MILLISECONDS);
    }

    public final long getStayInForegroundTime() {
        // The config value is in seconds, so "60" gives 60,000 ms; an empty value or one that
        // cannot be parsed falls back to 480 s, which is 480,000 ms.
        long l = TimeUnit.SECONDS.toMillis(480);
        String cVal = TianyanLoggingStatus.getConfigValueByKey("storage_statistic_foreground_time", "");
        LoggerFactory.getTraceLogger().info(TAG, "stayInForeGroundTime, cVal=" + cVal);
        if(!TextUtils.isEmpty(cVal)) {
            try {
                l = TimeUnit.SECONDS.toMillis(Long.parseLong(cVal));
            } catch(Throwable error) {
                LoggerFactory.getTraceLogger().error(TAG, "stayInForeGroundTime, error=" + error);
                l = TimeUnit.SECONDS.toMillis(480);
            }
        }
        return l;
    }

     public ScheduledFuture reportFuture;

    private Runnable reportTask;

    private synchronized void stopOwnReport(Runnable task) {
        if (reportTask == task) {
            stopScheduledReport();
        }
    }

    public final synchronized void stopScheduledReport() {
        Future future = reportFuture;
        if (future != null) {
            LoggerFactory.getTraceLogger().info(TAG, "stopFuture,scheduledFuture != null");
            // cancel(true) may interrupt a run in progress. reportFuture is then cleared, so
            // calling stop again does nothing.
            future.cancel(true);
            reportFuture = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Returns early on a null intent, an empty action or disabled statistics. Only the
        // USERLEAVEHINT and BROUGHT_TO_FOREGROUND actions do anything, and other actions are
        // ignored. Any Throwable from starting or stopping is logged rather than thrown out of
        // onReceive.
        if (intent == null) {
            LoggerFactory.getTraceLogger().info(TAG, "onReceive, intent == null");
            return;
        }
        if (TextUtils.isEmpty(intent.getAction())) {
            LoggerFactory.getTraceLogger().info(TAG, "onReceive, intent.getAction is empty");
            return;
        }

        if(!UniformStorageStatisManager.getInstance().isEnabled()) {
            LoggerFactory.getTraceLogger().info(TAG, "onReceive, status is false");
            return ;
        }

        try {
            if ("com.alipay.mobile.framework.USERLEAVEHINT".equals(intent.getAction())) {
                stopScheduledReport();
            } else if ("com.alipay.mobile.framework.BROUGHT_TO_FOREGROUND".equals(intent.getAction())) {
                startScheduledReport();
            }
        } catch(Throwable e) {
            LoggerFactory.getTraceLogger().error(TAG, "onReceive error, msg=" + e);
        }
    }

}
