/*
 * Feeds repeated render-process crashes to UcRenderRestoreClient over proxy views and counts
 * reload calls on the APWebView. Each crash under the limit returns true, and its reload runs once
 * the main looper idles; the fourth crash is refused.
 */
package app.webview.wrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alipay.mobile.nebula.webview.APWebView;
import com.alipay.mobile.nebula.webview.APWebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class UcRenderRestoreClientTest {

    /** With no config, a crashed render process is restored by a reload three times, then no more. */
    @Test
    public void renderCrashReloadsThePageUpToTheDefaultLimit() {
        // Counts reload calls; every APWebView method answers null.
        AtomicInteger reloads = new AtomicInteger();
        APWebView view = (APWebView) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{APWebView.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("reload")) {
                        reloads.incrementAndGet();
                    }
                    return null;
                });
        // The page client answers only getPageUrl, with a fixed https URL.
        APWebViewClient pageClient = (APWebViewClient) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{APWebViewClient.class}, (proxy, method, args) ->
                        method.getName().equals("getPageUrl") ? "https://h5.example.com/page" : null);
        UcRenderRestoreClient client = new UcRenderRestoreClient(view, pageClient);

        for (int i = 1; i <= 3; i++) {
            assertTrue(client.onRenderProcessGone(null, null));
            // Idling 100 ms of looper time lets the queued reload run before the count is checked.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertEquals(i, reloads.get());
        }
        // The fourth crash returns false, and a further second of idling shows no reload is
        // pending.
        assertFalse(client.onRenderProcessGone(null, null));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(3, reloads.get());
    }
}
