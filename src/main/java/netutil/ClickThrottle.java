/*
 * Rate-limits actions to one per 3000 ms of elapsed realtime. Throttled calls do not move the
 * window: accepted at 10000, a call at 11500 is throttled, and one at 13000 passes.
 */
package netutil;

import android.os.SystemClock;

public class ClickThrottle {

    public static final long THROTTLE_INTERVAL_MS = 3000;

    public static long lastCheckTimeMs = -1;

    public static boolean isThrottled() {
        synchronized (ClickThrottle.class) {
            long now = SystemClock.elapsedRealtime();
            if (now - lastCheckTimeMs < THROTTLE_INTERVAL_MS) {
                return true;
            }
            lastCheckTimeMs = now;
            return false;
        }
    }
}
