/*
 * Exercises MYWebView the way a page uses it and checks that each call lands on the android
 * WebView it wraps. The adapter's view is a ViewGroup whose first child is that system view.
 * Robolectric's ShadowWebView records loads and scripts there and fires page callbacks, and idling
 * the main looper runs queued work before each check on the recording client or value callback.
 */
package app.webview.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alipay.mobile.h5container.api.H5Context;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5PageData;
import com.alipay.mobile.nebula.webview.APWebView;
import com.alipay.mobile.nebula.webview.APWebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.webview.wrap.SettingsWrapper;

@RunWith(RobolectricTestRunner.class)
public class MYWebViewTest {

    /**
     * Each entry holds the method name, first argument and second argument, with null where an
     * argument is absent.
     */
    private final List<Object[]> calls = new ArrayList<>();

    /**
     * Answers false from boolean methods, so the page client never claims a callback.
     */
    private APWebViewClient recordingClient() {
        return (APWebViewClient) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{APWebViewClient.class}, (proxy, method, args) -> {
                    calls.add(new Object[]{method.getName(), args == null ? null : args[0], args == null || args.length < 2 ? null : args[1]});
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
    }

    /**
     * Only the page data, carrying the app id, is real: context, web view and content view are
     * null, and params is an empty Bundle.
     */
    private static H5Page page(String appId) {
        H5PageData data = new H5PageData();
        data.setAppId(appId);
        return new H5Page() {
            public H5Context getContext() {
                return null;
            }

            public APWebView getWebView() {
                return null;
            }

            public View getContentView() {
                return null;
            }

            public Bundle getParams() {
                return new Bundle();
            }

            public H5PageData getPageData() {
                return data;
            }
        };
    }

    /** The adapter as a page uses it: settings reach the system view, a page load reaches the page client, a script runs with its answer handed back. */
    @Test
    public void pageLoadsScriptAndSettingsGoThroughTheKernelView() {
        Context context = RuntimeEnvironment.getApplication();
        MYWebView adapter = new MYWebView(context, page("2021000000000001"), null, false);
        // The adapter's view holds the system view as its first child.
        WebView system = (WebView) ((ViewGroup) adapter.getView()).getChildAt(0);

        SettingsWrapper settings = (SettingsWrapper) adapter.getWebSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUserAgentString("campus-ua");
        settings.setTextZoom(120);
        assertTrue(system.getSettings().getJavaScriptEnabled());
        assertEquals("campus-ua", system.getSettings().getUserAgentString());
        // Text zoom is read back through the wrapper, not the system settings.
        assertEquals(120, settings.getTextZoom());

        adapter.setWebViewClient(recordingClient());
        ShadowWebView shadow = Shadow.extract(system);
        // Makes the shadow run the page-load client callbacks when a URL loads, so it must come
        // before loadUrl.
        shadow.performSuccessfulPageLoadClientCallbacks();
        String url = "data:text/html,<p>hi</p>";
        adapter.loadUrl(url);
        assertEquals(url, shadow.getLastLoadedUrl());
        ShadowLooper.idleMainLooper();
        Object[] last = calls.get(calls.size() - 1);
        assertEquals("onPageFinished", last[0]);
        // The client receives the adapter, not the system view, as the web view in onPageFinished.
        assertSame(adapter, last[1]);
        assertEquals(url, last[2]);
        assertEquals(url, WebViewClientWrapper.getLastResponsiveUrl());

        List<String> answers = new ArrayList<>();
        adapter.evaluateJavascript("1+1", answers::add);
        assertEquals("1+1", shadow.getLastEvaluatedJavascript());
        // The shadow keeps the script callback; answering it with "2" plays the kernel's result,
        // and the idle then delivers it.
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("2");
        ShadowLooper.idleMainLooper();
        assertEquals("2", answers.get(0));
        adapter.destroy();
        assertTrue(shadow.wasDestroyCalled());
    }
}
