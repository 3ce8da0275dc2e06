/*
 * Covers three pieces. DalleRenUtil.executeNormalTask2 hands a Runnable to the thread service held
 * by DalleRenManagerHolder, which is expected to be a DefaultThreadManager. DalleRenPool runs idle
 * tasks no more than five at a time. A ProxyFactory intercepted proxy forwards a call to its
 * target only when the interceptor returns false.
 */
package app.dalleren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.thread.DefaultThreadManager;
import proxy.ProxyFactory;

/** Work handed to the thread service runs on its executors, within their limits. */
@RunWith(RobolectricTestRunner.class)
public class DalleRenUtilTest {
    @Test
    public void normalTaskRunsOnTheFrameworksExecutor() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        // The latch drops only when the task actually runs, and the five-second wait bounds the
        // test.
        DalleRenUtil.executeNormalTask2(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertTrue(DalleRenManagerHolder.getInstance().getService() instanceof DefaultThreadManager);
    }

    @Test
    public void poolRunsAtMostFiveTasksAtOnce() throws Exception {
        DalleRenPool pool = new DalleRenPool();
        AtomicInteger running = new AtomicInteger();
        AtomicInteger peak = new AtomicInteger();
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(8);
        for (int i = 0; i < 8; i++) {
            // Each task records the highest running count seen, then blocks on release, so any
            // task beyond the pool's limit has to wait.
            pool.addIdleTask(() -> {
                peak.accumulateAndGet(running.incrementAndGet(), Math::max);
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                running.decrementAndGet();
                done.countDown();
            }, "task" + i, 0);
        }
        long end = System.currentTimeMillis() + 5000;
        // Waits until five tasks are running, or gives up after five seconds.
        while (running.get() < 5 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // The extra 200 ms gives a sixth task time to start if the pool allowed one, and the peak
        // would then read 6.
        Thread.sleep(200);
        release.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Eight tasks were queued, yet the peak running count is 5.
        assertEquals(5, peak.get());
    }

    @Test
    public void interceptedProxyCallsNeverReachTheTarget() {
        AtomicInteger calls = new AtomicInteger();
        Runnable target = calls::incrementAndGet;
        Runnable open = ProxyFactory.createInterceptedProxy(target, Runnable.class, (r, m, a) -> false);
        Runnable shut = ProxyFactory.createInterceptedProxy(target, Runnable.class, (r, m, a) -> true);
        open.run();
        shut.run();
        // Idling the main looper runs anything posted there before the count is read, so a call
        // delivered later through the looper still counts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls.get());
    }
}
