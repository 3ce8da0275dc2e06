/*
 * Default NwThreadManager backed by one lazily built ThreadPoolExecutor per instance. Both task
 * methods wrap the caller's Runnable so a Throwable from it is caught and passed to
 * ReflectionUtil.log at FINEST, which keeps the pool thread alive. Both return right after
 * queuing, before the task has run.
 */
package app.dalleren;

import com.alipay.mobile.common.netsdkextdependapi.thread.NwThreadManager;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import service.ReflectionUtil;

public class DalleRenPool implements NwThreadManager {
    /**
     * Null until the first getExecutor call; read it through getExecutor so the pool is built
     * once.
     */
    public ThreadPoolExecutor executor;

    /** Lazily creates the shared pool; its core threads time out when idle. */
    public ThreadPoolExecutor getExecutor() {
        if (executor != null) {
            return executor;
        }

        synchronized (this) {
            if (executor != null) {
                return executor;
            }
            // Core and maximum sizes are both 5 and the queue is unbounded, so at most five tasks
            // run at once and the rest wait in arrival order. With core timeout on, threads idle
            // for 10 seconds exit, and the pool can shrink to zero between bursts.
            executor = new ThreadPoolExecutor(5, 5, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            executor.allowCoreThreadTimeOut(true);
            return executor;
        }
    }

    /** Runs the task on the shared pool under the given thread name; always reports false. */
    @Override
    public boolean addIdleTask(final Runnable task, final String name, final int priority) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName(name);
                try {
                    task.run();
                } catch (Throwable t) {
                    // isLoggable is checked first so the message string is only built when FINEST
                    // is enabled.
                    if (ReflectionUtil.isLoggable(Level.FINEST)) {
                        ReflectionUtil.log(Level.FINEST, "[addIdleTask] Exception = " + t.toString());
                    }
                }
            }
        });
        return false;
    }

    /**
     * Same wrapping as addIdleTask, but the thread keeps its current name and nothing is returned.
     */
    @Override
    public void executeNormalTask(final Runnable task) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable t) {
                    if (ReflectionUtil.isLoggable(Level.FINEST)) {
                        ReflectionUtil.log(Level.FINEST, "[addIdleTask] Exception = " + t.toString());
                    }
                }
            }
        });
    }
}
