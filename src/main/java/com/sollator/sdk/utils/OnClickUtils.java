package com.sollator.sdk.utils;

import android.os.SystemClock;
import android.util.SparseArray;

public class OnClickUtils {
    private static final SparseArray<Long> lastClicks = new SparseArray<>();

    /** True when the view with this id was clicked less than interval ms ago. */
    public static boolean isFastDoubleClick(int viewId, long interval) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastClicks.get(viewId);
        if (last != null && now - last < interval) {
            return true;
        }
        lastClicks.put(viewId, now);
        return false;
    }
}
