/*
 * Runs tasks one at a time, in submission order, on a single worker thread shared through a
 * holder-created singleton. Delayed tasks first wait on the main thread's handler and are then
 * queued here.
 */
package app.executor;

import android.os.Process;

import client.android.yixiaotong.sdk.utils.executor.IExecutor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 采用单任务队列的方式来执行任务的线程池，保证各个任务执行的先后顺序<br>
 * 由于采用单线程队列，不适合执行大量耗时较长的任务<br>
 */
public class AsyncQueueExecutor implements IExecutor {

    public ExecutorService pool;

    /**
     * This default pool uses ordinary threads; only recreatePool installs named,
     * background-priority ones.
     */
    public AsyncQueueExecutor() {
        pool = Executors.newSingleThreadExecutor();
    }

    public static AsyncQueueExecutor getInstance() {
        return QueueHolder.instance;
    }

    public void recreatePool() {
        if (pool != null) {
            // shutdownNow interrupts the running task and discards the queued ones before the old
            // pool is replaced.
            pool.shutdownNow();
        }
        pool = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable r) {
                return new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        r.run();
                    }
                }, "AsyncQueueExecutor Runnable");
            }
        });
    }

    @Override
    public void execute(Runnable runnable) {
        pool.execute(runnable);
    }

    @Override
    public void executeDelayed(final Runnable task, long delay) {
        // MainThreadExecutor keeps only one pending delayed task, so a later delayed call through
        // any executor cancels an earlier one still waiting.
        MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                execute(task);
            }
        }, delay);
    }

    /**
     * The instance is built when getInstance first loads this class, and JVM class initialization
     * makes that creation happen once.
     */
    public static class QueueHolder {
        public static final AsyncQueueExecutor instance = new AsyncQueueExecutor();
    }

}
