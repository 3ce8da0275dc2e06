/*
 * Lazily builds one shared single-thread executor whose worker runs at maximum priority and stores
 * its OS thread id in a static field when its first task runs. getInstance creates the instance by
 * double-checked locking on the class; close shuts the executor down and clears the instance, so a
 * later getInstance builds a fresh executor and thread. Tasks passed to execute run one at a time
 * in submission order.
 */
package app.scan;

import android.util.Log;

import com.alipay.mobile.bqcscanservice.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ScanExecutor {
    public ExecutorService executor;
    public static final String TAG = "ScanRpcExecutor";

    /**
     * Volatile so callers outside the lock see the worker's write; it is 0 until the first
     * worker's setup task has run.
     */
    public static volatile long threadId;

    public static volatile ScanExecutor instance;

    public ScanExecutor() {
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(null, runnable, "ScanRpcThread");
                thread.setPriority(Thread.MAX_PRIORITY);
                return thread;
            }
        });
        // Record the worker thread's id once it starts
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (ScanExecutor.class) {
                    ScanExecutor.setThreadId(android.os.Process.myTid());
                }
            }
        });
    }

    public static long setThreadId(long id) {
        threadId = id;
        return id;
    }

    public static ScanExecutor getInstance() {
        Log.d(TAG, "getInstance(): "+instance);
        if (instance == null) {
            synchronized (ScanExecutor.class) {
                if (instance == null) {
                    instance = new ScanExecutor();
                }
            }
        }
        return instance;
    }

    public static void close() {
        Logger.d(TAG, "close(): mInstance=null? ", instance == null);
        synchronized (ScanExecutor.class) {
            if (instance != null) {
                // shutdown, not shutdownNow, so tasks already queued still finish.
                if (instance.executor != null && !instance.executor.isShutdown() && !instance.executor.isTerminated()) {
                    instance.executor.shutdown();
                }
                instance = null;
            }
        }
    }

    public void execute(Runnable r) {
        if (executor != null) {
            try {
                // Rejected submissions, such as on an instance that close has shut down, are
                // logged instead of thrown to the caller.
                executor.execute(r);
            } catch (Exception e) {
                Logger.d(TAG, e.getMessage());
            }
        } else {
            Logger.e(TAG, "Executor is dead");
        }
    }

    public static synchronized long getThreadId() {
        return threadId;
    }
}
