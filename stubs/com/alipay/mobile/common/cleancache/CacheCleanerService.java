// Stand-in for the mPaaS cache-clean service (host framework): the service the framework creates and asks to
// clean (a: in the background, b: at once), and the types its cleaners implement.
package com.alipay.mobile.common.cleancache;

import android.os.Bundle;

public abstract class CacheCleanerService {
    /** Told how far a clean got (0..1) and how many bytes it freed so far. */
    public interface CleanListener {
        void onClean(float progress, long cleanSize);
    }

    /** A cleaner a bundle provides: frees its cache now, or on the periodic clean; returns the bytes freed. */
    public interface CacheCleanExecutor {
        long cacheClean();

        long periodicClean();
    }

    public abstract void onCreate(Bundle params);

    public abstract void onDestroy(Bundle params);

    public abstract void a(String clearType, CleanListener callback);

    public abstract long b(String clearType, CleanListener callback);
}
