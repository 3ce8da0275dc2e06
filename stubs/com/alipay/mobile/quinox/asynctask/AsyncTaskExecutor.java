// Stand-in for the quinox AsyncTaskExecutor (host framework): a shared pool, one serial lane per name, and a
// scheduler.
package com.alipay.mobile.quinox.asynctask;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AsyncTaskExecutor {
    private static final AsyncTaskExecutor INSTANCE = new AsyncTaskExecutor();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private final Map<String, ExecutorService> serial = new HashMap<>();

    public static AsyncTaskExecutor getInstance() { return INSTANCE; }

    public void execute(Runnable runnable, String name) { pool.execute(runnable); }

    public synchronized void executeSerially(Runnable runnable, String name) {
        ExecutorService lane = serial.get(name);
        if (lane == null) {
            lane = Executors.newSingleThreadExecutor();
            serial.put(name, lane);
        }
        lane.execute(runnable);
    }

    public ScheduledFuture<?> schedule(Runnable runnable, String name, long delay, TimeUnit unit) {
        return scheduler.schedule(runnable, delay, unit);
    }
}
