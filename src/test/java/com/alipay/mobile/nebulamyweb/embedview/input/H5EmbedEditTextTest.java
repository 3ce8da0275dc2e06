/*
 * Drives H5EmbedEditText through its embed-view lifecycle on a Robolectric activity. It uses a
 * hand-built H5Page and an H5BridgeContext that records, as strings, everything sent to the page.
 * The first test follows onCreate, getView2, onReceivedRender and the focus message, then types
 * one character and checks the keydown, keyup and input events. The second test destroys the embed
 * while the input method reports the keyboard as shown, and checks that no edit text remains and
 * nothing throws. The main looper is idled after each call, so that work the embed posts to the
 * main thread has run before each assertion.
 */
package com.alipay.mobile.nebulamyweb.embedview.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5CallBack;
import com.alipay.mobile.h5container.api.H5Context;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.webview.APWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class H5EmbedEditTextTest {

    @Test
    public void renderedInputFocusesAndReportsTypedKeysToThePage() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FrameLayout content = new FrameLayout(activity);
        activity.setContentView(content);
        H5Page page = pageOf(activity, content);
        final List<String> toPage = new ArrayList<>();
        H5BridgeContext bridge = new H5BridgeContext() {
            @Override
            public boolean sendBridgeResult(JSONObject result) {
                // A bridge result is recorded as "result " followed by its success field, for
                // example "result YES".
                toPage.add("result " + result.getString("success"));
                return true;
            }

            @Override
            public void sendToWeb(String action, JSONObject param, H5CallBack callback) {
                // A sendToWeb call is recorded as its action, then keyCode and value from the
                // param's data object. fastjson's getIntValue reads a missing keyCode as 0.
                JSONObject data = param.getJSONObject("data");
                toPage.add(action + " " + data.getIntValue("keyCode") + " " + data.getString("value"));
            }
        };

        H5EmbedEditText embed = new H5EmbedEditText();
        embed.onCreate(activity, page);
        // Width 300, height 40, element id input1 and type input; the render message below names
        // the same element id.
        embed.getView2(300, 40, "input1", "input", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(embed.getEditText());

        // The render sets the initial text "12" with maxlength 5.
        embed.onReceivedRender(JSON.parseObject("{\"element\":\"input1\",\"value\":\"12\",\"maxlength\":5}"), bridge);
        shadowOf(Looper.getMainLooper()).idle();
        // The render is answered through sendBridgeResult with success YES, ahead of any event.
        assertEquals("result YES", toPage.get(0));
        assertEquals("12", embed.getEditText().getText().toString());

        embed.onReceivedMessage("focus", null, bridge);
        shadowOf(Looper.getMainLooper()).idle();
        // Focus is reported with keyCode 0 and an empty value, even though the field already holds
        // "12".
        assertEquals("nbcomponent.input.focus 0 ", toPage.get(1));

        // Appending "3" to "12" gives "123". The keyCode 51 in the events below is the character
        // code of '3'.
        embed.getEditText().append("3");
        // One typed character produces keydown, keyup and input in that order, and each carries
        // the whole new value.
        assertEquals("[nbcomponent.input.keydown 51 123, nbcomponent.input.keyup 51 123, nbcomponent.input.input 51 123]",
                toPage.subList(2, toPage.size()).toString());
    }

    @Test
    public void closingThePageWhileTheKeyboardOpensDoesNotCrash() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        H5EmbedEditText embed = new H5EmbedEditText();
        embed.onCreate(activity, pageOf(activity, null));
        embed.getView2(300, 40, "input1", "input", null);
        shadowOf(Looper.getMainLooper()).idle();
        // Simulates the input method reporting that the keyboard is shown, just before the page
        // goes away.
        embed.resultReceiver.onReceiveResult(InputMethodManager.RESULT_SHOWN, null);
        embed.onEmbedViewDestroy(300, 40, "input1", "input", null);
        // Idling for 300 ms lets delayed main-thread work run after the destroy; that work must
        // cope with the embed being torn down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Destroy drops the edit text reference.
        assertNull(embed.getEditText());
    }

    /** A page whose web view is a plain view and whose content view is the one given. */
    private static H5Page pageOf(final Activity activity, final View content) {
        // getView below returns this plain view as the web view's view.
        final View web = new View(activity);
        final APWebView webView = new APWebView() {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // The web view never consumes key events.
                return false;
            }

            @Override
            public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
            }

            @Override
            public View getView() {
                return web;
            }
        };
        return new H5Page() {
            @Override
            public H5Context getContext() {
                // Each call builds a new H5Context around the same activity.
                return new H5Context(activity);
            }

            @Override
            public APWebView getWebView() {
                return webView;
            }

            @Override
            public View getContentView() {
                // content is null in the second test.
                return content;
            }

            @Override
            public Bundle getParams() {
                // Each call returns a new, empty Bundle, so the page has no parameters.
                return new Bundle();
            }
        };
    }
}
