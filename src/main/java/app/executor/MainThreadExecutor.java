/*
 * Posts tasks to the main looper through one Handler and remembers only the latest delayed task,
 * which any later call cancels if it has not yet run.
 */
package app.executor;

import android.os.Handler;
import android.os.Looper;

import client.android.yixiaotong.sdk.utils.executor.IExecutor;

/**
 * 在主线程执行耗时较短的任务<br>
 */
public class MainThreadExecutor implements IExecutor {

    public final Handler handler;
    /**
     * Never cleared, so it may refer to a task that already ran, in which case removeCallbacks
     * does nothing.
     */
    public Runnable pendingTask;

    public MainThreadExecutor() {
        handler = new Handler(Looper.getMainLooper());
    }

    public static MainThreadExecutor getInstance() {
        return MainHolder.instance;
    }

    @Override
    public void execute(Runnable runnable) {
        // An immediate post also cancels a still-pending delayed task, so scheduling X with a
        // delay and then calling execute(Y) runs only Y.
        if (pendingTask != null) {
            handler.removeCallbacks(pendingTask);
        }
        handler.post(runnable);
    }

    @Override
    public void executeDelayed(Runnable task, long delayMillis) {
        if (pendingTask != null) {
            handler.removeCallbacks(pendingTask);
        }
        handler.postDelayed(task, delayMillis);
        pendingTask = task;
    }

    public static class MainHolder {
        public static final MainThreadExecutor instance = new MainThreadExecutor();
    }
}
