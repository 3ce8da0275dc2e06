/*
 * Checks the adapter that sits between the kernel's chrome callbacks and the page owner's
 * APWebChromeClient. A console message it treats as its own is consumed without reaching the
 * owner, and other messages arrive converted to android.webkit.ConsoleMessage. A JS alert reaches
 * the owner with the page's APWebView and a result that forwards confirm back to the kernel's
 * JsResult. With no owner, a console message goes unhandled.
 */
package app.webview.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alipay.mobile.nebula.webview.APJsResult;
import com.alipay.mobile.nebula.webview.APWebChromeClient;
import com.alipay.mobile.nebula.webview.APWebView;
import com.alipay.mywebview.sdk.ConsoleMessage;
import com.alipay.mywebview.sdk.JsResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebChromeClientAdapterTest {

    private final List<Object[]> calls = new ArrayList<>();

    /** A page owner's chrome client that records each call (method name first) and answers true. */
    private APWebChromeClient recordingClient() {
        // Arguments follow the name, so index 1 is the first argument and index 4 of onJsAlert is
        // its result.
        return (APWebChromeClient) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{APWebChromeClient.class}, (proxy, method, args) -> {
                    List<Object> call = new ArrayList<>();
                    call.add(method.getName());
                    if (args != null) {
                        java.util.Collections.addAll(call, args);
                    }
                    calls.add(call.toArray());
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
    }

    @Test
    public void kernelMessagesAreSwallowedAndPageCallbacksReachTheOwnerWithItsWebView() {
        // This APWebView answers null to everything; the test only checks that it is passed
        // through by identity.
        APWebView page = (APWebView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{APWebView.class}, (proxy, method, args) -> null);
        WebChromeClientAdapter adapter = new WebChromeClientAdapter(page, recordingClient());

        // true with calls still empty means the adapter consumed this message itself.
        assertTrue(adapter.onConsoleMessage(new ConsoleMessage("MYWorker created true", "w.js", 1,
                ConsoleMessage.MessageLevel.LOG)));
        assertTrue(calls.isEmpty());
        assertTrue(adapter.onConsoleMessage(new ConsoleMessage("hello", "page.js", 7, ConsoleMessage.MessageLevel.WARNING)));
        // Index 0 is the warning message, since the first message was never recorded.
        android.webkit.ConsoleMessage relayed = (android.webkit.ConsoleMessage) calls.get(0)[1];
        assertEquals("hello", relayed.message());
        assertEquals(android.webkit.ConsoleMessage.MessageLevel.WARNING, relayed.messageLevel());

        final List<String> answers = new ArrayList<>();
        adapter.onJsAlert(null, "https://m.example.com/", "hi", new JsResult() {
            @Override
            public void cancel() {
                answers.add("cancel");
            }

            @Override
            public void confirm() {
                answers.add("confirm");
            }
        });
        assertEquals("onJsAlert", calls.get(1)[0]);
        assertSame(page, calls.get(1)[1]);
        ((APJsResult) calls.get(1)[4]).confirm();
        assertEquals("[confirm]", answers.toString());
        // A null owner makes onConsoleMessage return false.
        assertFalse(new WebChromeClientAdapter(page, null).onConsoleMessage(
                new ConsoleMessage("hello", "page.js", 7, ConsoleMessage.MessageLevel.LOG)));
    }
}
