/*
 * Records its creation time and reports expiry once the elapsed time, truncated to whole seconds,
 * exceeds mDelay seconds.
 */
package app.cyneno;

import java.util.concurrent.TimeUnit;

public class DelayTimer {

    public final long mStart;
    public final long mDelay;

    public DelayTimer(long delay) {
        mStart = System.currentTimeMillis();
        mDelay = delay;
    }

    public boolean isExpired() {
        long now = System.currentTimeMillis();
        long cost = TimeUnit.MILLISECONDS.toSeconds(now - mStart);
        // Strictly greater: with mDelay 5, 5999 ms gives cost 5 and false, while 6000 ms gives
        // cost 6 and true.
        return ((cost - mDelay) > 0);
    }

    @Override
    public String toString() {
        long now = System.currentTimeMillis();
        long cost = TimeUnit.MILLISECONDS.toSeconds(now - mStart);
        return "Delay{mStart=" + mStart + ", mDelay=" + mDelay + ", now=" + now + ", cost=" + cost + "}";
    }
}
