/*
 * Eagerly created singleton that tracks the current activity and an app-wide foreground flag, both
 * set by callers through setCurrentActivity and setInForeground. The activity is held only through
 * a weak reference, and isDestroy combines the activity's own state with the flag.
 */
package com.sollator.sdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**********************************************************************************************************
 *
 * File : MyActivityManager class
 * Description :  Activity管理类
 *
 *
 **********************************************************************************************************/
public class MyActivityManager {

    private static final MyActivityManager mInstance = new MyActivityManager();
    /**
     * Null until setCurrentActivity is first called; getCurrentActivity then returns null if the
     * activity has been garbage-collected.
     */
    private WeakReference<Activity> mCurrentActivityWeakRef;
    /**
     * Starts true, so isDestroy ignores it until setInForeground(false) is called.
     */
    private boolean isInForeground = true;

    private MyActivityManager() {
    }

    public static MyActivityManager getInstance() {
        return mInstance;
    }

    public Activity getCurrentActivity() {
        Activity currentActivity = null;
        if (mCurrentActivityWeakRef != null) {
            currentActivity = mCurrentActivityWeakRef.get();
        }
        return currentActivity;
    }

    public boolean isDestroy(Activity mActivity) {
        // A live activity still counts as destroyed while the app is flagged as not in the
        // foreground.
        return mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed() || !isInForeground;
    }

    public boolean isForeground(Activity activity) {
        if(activity == null){
            return false;
        }
        return isForeground(activity, activity.getClass().getName());
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivityWeakRef = new WeakReference<>(activity);
    }

    public void setInForeground(boolean inForeground) {
        isInForeground = inForeground;
    }

    /**
     * 指定的Activity是否在前台(栈顶)
     */
    public boolean isForeground(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for one task only and compares className with that task's top activity; a null or
        // empty list gives false.
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        if (taskList != null && taskList.size() > 0) {
            ComponentName cpn = taskList.get(0).topActivity;
            return className.equals(cpn.getClassName());
        }
        return false;
    }

}
