package util;

import android.app.ActivityManager;

/**
 * Whether this app's process is in the foreground, as the system rates it.
 */
public final class AppStateUtil {

    private AppStateUtil() {
    }

    public static boolean isForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
