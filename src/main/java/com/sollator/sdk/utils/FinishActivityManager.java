/*
 * Holds one shared list of live SDK pages; pages add themselves and later remove themselves, under
 * one lock.
 */
package com.sollator.sdk.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open pages of the SDK.
 */
public class FinishActivityManager {
    private static final FinishActivityManager MANAGER = new FinishActivityManager();
    private final List<Activity> activities = new ArrayList<>();

    public static FinishActivityManager getManager() {
        return MANAGER;
    }

    public synchronized void addActivity(Activity activity) {
        // A page added twice is stored twice, and each removal drops only one of the two entries.
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
