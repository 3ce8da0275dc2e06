// Stand-in for the mPaaS framework's TaskScheduleService: thread pools by schedule type and idle tasks (run on
// the main looper's idle handler after the delay), and fixed-rate schedules.
package com.alipay.mobile.framework.service.common;

import android.os.Handler;
import android.os.Looper;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskScheduleService {
    public enum ScheduleType { NORMAL, IO, URGENT }

    private final Map<ScheduleType, ThreadPoolExecutor> executors = new EnumMap<>(ScheduleType.class);

    public synchronized ThreadPoolExecutor acquireExecutor(ScheduleType type) {
        ThreadPoolExecutor executor = executors.get(type);
        if (executor == null) {
            executor = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            executor.allowCoreThreadTimeOut(true);
            executors.put(type, executor);
        }
        return executor;
    }

    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    public ScheduledFuture<?> scheduleAtFixedRate(Runnable runnable, String name, long initialDelay, long period, TimeUnit unit) {
        return scheduler.scheduleAtFixedRate(runnable, initialDelay, period, unit);
    }

    public boolean addIdleTask(final Runnable runnable, String name, int delay) {
        if (runnable == null) return false;
        new Handler(Looper.getMainLooper()).postDelayed(() -> Looper.myQueue().addIdleHandler(() -> {
            runnable.run();
            return false;
        }), Math.max(0, delay));
        return true;
    }
}
