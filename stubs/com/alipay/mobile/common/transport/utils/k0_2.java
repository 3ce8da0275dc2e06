// Stand-in for the mPaaS transport core's executors (obfuscated name k0_2): e/g run in the background, i runs after a delay, k
// repeats, o submits a Callable.
package com.alipay.mobile.common.transport.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class k0_2 {
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "transport-bg");
        t.setDaemon(true);
        return t;
    });
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "transport-sched");
        t.setDaemon(true);
        return t;
    });

    private k0_2() {}

    public static void e(Runnable r) { BACKGROUND.execute(r); }

    public static void g(Runnable r) { BACKGROUND.execute(r); }

    public static ScheduledFuture<?> i(Runnable r, long delay, TimeUnit unit) { return SCHEDULER.schedule(r, delay, unit); }

    public static ScheduledFuture<?> k(Runnable r, long initialDelay, long period, TimeUnit unit) {
        return SCHEDULER.scheduleAtFixedRate(r, initialDelay, period, unit);
    }

    public static <T> Future<T> o(Callable<T> c) { return BACKGROUND.submit(c); }
}
