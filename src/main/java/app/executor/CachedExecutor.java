/*
 * Runs short tasks on a cached pool that makes new threads on demand and reuses idle ones, each
 * thread lowered to background priority. A holder-created singleton shares the pool, and delayed
 * tasks wait on the main thread before being submitted.
 */
package app.executor;

import android.os.Process;

import client.android.yixiaotong.sdk.utils.executor.IExecutor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 这个Executor是为短任务准备的，采用了线程缓存池，理论上没有数量上限<br>
 */
public class CachedExecutor implements IExecutor {

    public ExecutorService pool;

    public CachedExecutor() {
        // Unlike AsyncQueueExecutor, the constructor goes through recreatePool, so even the first
        // pool gets background threads; pool is still null here, so nothing is shut down.
        recreatePool();
    }

    public static CachedExecutor getInstance() {
        return CachedHolder.instance;
    }

    public void recreatePool() {
        if (pool != null) {
            pool.shutdownNow();
        }
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable r) {
                return new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Set once when a thread starts, before its worker loop, so reused threads
                        // keep the lowered priority.
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        r.run();
                    }
                }, "AsyncExecutor" + " Runnable");
            }
        });
    }

    @Override
    public void execute(Runnable runnable) {
        pool.execute(runnable);
    }

    @Override
    public void executeDelayed(final Runnable task, long delay) {
        // A later delayed call from any executor replaces one still pending on the main thread.
        MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                execute(task);
            }
        }, delay);
    }

    public static class CachedHolder {
        public static final CachedExecutor instance = new CachedExecutor();
    }

}
