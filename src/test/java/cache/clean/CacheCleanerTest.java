/*
 * Configures two cleaners through the clean-list key in mpaas_config, one that throws and one that
 * reports 300, then runs a clean with a progress listener. The expected total and progress count
 * show that the throwing cleaner neither stops the run nor adds to the sum.
 */
package cache.clean;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.alipay.mobile.common.cleancache.CacheCleanerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A clean runs the cleaners the clean-list config names and adds up what they freed. */
@RunWith(RobolectricTestRunner.class)
public class CacheCleanerTest {
    /**
     * Its cacheClean reports 300; periodicClean's 7 is not expected in the total below.
     */
    public static class ImageCacheCleaner implements CacheCleanerService.CacheCleanExecutor {
        @Override
        public long cacheClean() {
            return 300;
        }

        @Override
        public long periodicClean() {
            return 7;
        }
    }

    /**
     * Throws from cacheClean to show that one failing cleaner does not stop the rest.
     */
    public static class BrokenCleaner implements CacheCleanerService.CacheCleanExecutor {
        @Override
        public long cacheClean() {
            throw new IllegalStateException("busy");
        }

        @Override
        public long periodicClean() {
            return 0;
        }
    }

    @Test
    public void configuredCleanersRunAndTheirSizesAddUp() {
        Context context = RuntimeEnvironment.getApplication();
        // BrokenCleaner is listed first, so the working cleaner comes after the failure in the
        // list.
        String cleaners = "{\"cleanInfos\":[{\"bundleName\":\"images\",\"className\":\"" + BrokenCleaner.class.getName()
                + "\"},{\"bundleName\":\"images\",\"className\":\"" + ImageCacheCleaner.class.getName() + "\"}]}";
        context.getSharedPreferences("mpaas_config", Context.MODE_PRIVATE).edit()
                .putString(CacheCleaner.CLEAN_LIST_KEY, cleaners).commit();
        CacheCleaner cleaner = new CacheCleaner();
        // onCreate(null) runs with the preferences already committed and before the clean.
        cleaner.onCreate(null);
        List<Float> progress = new ArrayList<>();

        assertEquals(300, cleaner.b(CacheCleaner.CLEAN_LIST_KEY, (p, size) -> progress.add(p)));
        // One progress report per configured cleaner, the failing one included, with the last
        // report at 1.
        assertEquals(2, progress.size());
        assertEquals(1f, progress.get(1), 0f);
    }
}
