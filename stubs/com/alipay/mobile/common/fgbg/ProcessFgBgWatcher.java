/*
 * Stand-in for mPaaS's foreground/background watcher: counts started activities of this process through the
 * Application's lifecycle callbacks and tells registered callbacks when the process moves to the foreground or the
 * background.
 */
package com.alipay.mobile.common.fgbg;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ProcessFgBgWatcher {
    private static ProcessFgBgWatcher sInstance;
    private final List<FgBgCallback> callbacks = new CopyOnWriteArrayList<>();
    private int startedActivities;
    private boolean tracking;

    public interface FgBgCallback {
        void onMoveToForeground(String activityName);

        void onMoveToBackground(String activityName);
    }

    public static synchronized ProcessFgBgWatcher getInstance() {
        if (sInstance == null) {
            sInstance = new ProcessFgBgWatcher();
        }
        return sInstance;
    }

    public synchronized void registerCallback(FgBgCallback callback) {
        callbacks.add(callback);
        if (!tracking) {
            tracking = true;
            com.alipay.mobile.framework.LauncherApplicationAgent.getInstance().getApplicationContext()
                    .registerActivityLifecycleCallbacks(new Tracker());
        }
    }

    public boolean isProcessForeground(Context context) {
        return startedActivities > 0;
    }

    private final class Tracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            if (startedActivities++ == 0) {
                for (FgBgCallback callback : callbacks) {
                    callback.onMoveToForeground(activity.getClass().getName());
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (startedActivities > 0 && --startedActivities == 0) {
                for (FgBgCallback callback : callbacks) {
                    callback.onMoveToBackground(activity.getClass().getName());
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
