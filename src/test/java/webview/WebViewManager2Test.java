/*
 * Checks how WebViewManager2 and RenderProcessMonitor handle a render process reported as hung.
 * While the state is ANR, a newly created WebView is counted, the hung page's URL is the last
 * committed URL, and destroying the WebView on that page hands the ANR to the
 * H5RenderAnrProcessProvider through the main looper. Both classes keep static or singleton state,
 * so resetMonitor restores it after every test.
 */
package webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebulamyweb.provider.H5RenderAnrProcessProvider;
import com.alipay.mywebview.sdk.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class WebViewManager2Test {

    @After
    public void resetMonitor() {
        RenderProcessMonitor.state = RenderProcessMonitor.STATE_INITED;
        RenderProcessMonitor.webviewCount = 0;
        RenderProcessMonitor.anrUrl = "";
        RenderProcessMonitor.killTimes.clear();
        WebViewManager2.getInstance().webViewStates.clear();
        // A no-op provider replaces the counting one, so later tests never call into this test's
        // counter.
        H5Utils.setProvider(H5RenderAnrProcessProvider.class.getName(), (H5RenderAnrProcessProvider) () -> { });
    }

    @Test
    public void destroyingTheHungPageHandsTheRenderAnrToTheProvider() {
        AtomicInteger handled = new AtomicInteger();
        H5Utils.setProvider(H5RenderAnrProcessProvider.class.getName(),
                (H5RenderAnrProcessProvider) handled::incrementAndGet);
        WebViewManager2 manager = WebViewManager2.getInstance();
        WebView hung = new WebView(RuntimeEnvironment.getApplication());
        hung.loadUrl("https://h5.example.com/hung");
        // Registering the WebView in the CREATE state adds it to the manager's webViewStates.
        manager.updateWebViewState(hung, WebViewManager2.STATE_CREATE);

        // The render process (same process here: pid 0 is never killed) hangs on the page.
        RenderProcessMonitor.changeRenderState(0, 0, RenderProcessMonitor.STATE_ANR, "https://h5.example.com/hung");
        WebView other = new WebView(RuntimeEnvironment.getApplication());
        manager.updateWebViewState(other, WebViewManager2.STATE_CREATE);
        // Only the WebView created after the ANR report is counted, which gives one.
        assertEquals(1, RenderProcessMonitor.webviewCount);
        assertEquals("https://h5.example.com/hung", manager.getLastCommittedUrl());

        manager.updateWebViewState(hung, WebViewManager2.STATE_DESTROY);
        // The provider is called through a post to the main looper, so it runs only once the
        // looper is idled.
        ShadowLooper.idleMainLooper();
        assertEquals(1, handled.get());
        // The other WebView is still tracked, and no kill time is recorded because pid 0 is never
        // killed.
        assertEquals(1, manager.webViewStates.size());
        assertTrue(RenderProcessMonitor.killTimes.isEmpty());
    }
}
