/*
 * Starts a mini app through MriverLauncher and Mriver before each test and sends bridge calls to
 * it with MriverEngine.sendToNative, then checks what CustomApiBridgeExtension does. Events it
 * posts on the EventBus are collected by Events, and answers to the page are collected in answers
 * in arrival order. The tests cover customizeEvent with a known and an unknown event type, a
 * Logout event that closes every open app, and nativePayment, whose answer arrives only later
 * through paySendJSONResponse. The @After method exits every app left on the stack and idles the
 * main looper before the next test.
 */
package com.example.kailu_sdk2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.ariver.app.api.App;
import com.alibaba.fastjson.JSONObject;
import com.mpaas.mriver.api.app.MriverApp;
import com.mpaas.mriver.api.engine.MriverEngine;
import com.mpaas.mriver.api.integration.Mriver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import sdk.init.MriverLauncher;

@RunWith(RobolectricTestRunner.class)
public class CustomApiBridgeExtensionTest {

    public static class Events {
        final List<ToZxlEvent> received = new ArrayList<>();

        @Subscribe
        public void onEvent(ToZxlEvent event) {
            received.add(event);
        }
    }

    private final Events events = new Events();
    private final List<JSONObject> answers = new ArrayList<>();
    private App app;

    @Before
    public void startApp() {
        MriverLauncher.init(RuntimeEnvironment.getApplication());
        app = Mriver.startApp(RuntimeEnvironment.getApplication(), "2021000000000002", null);
        EventBus.f().v(events);
    }

    @After
    public void closeApps() {
        EventBus.f().A(events);
        for (App open : MriverApp.getAppStack()) {
            open.exit();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void call(String action, JSONObject params) {
        // answers::add receives every answer, so the indexes in answers follow the order in which
        // answers arrive.
        MriverEngine.sendToNative(app, action, params, answers::add);
    }

    @Test
    public void customizeEventPostsBalanceLackAndRefusesUnknownTypes() {
        // deviceType is a static field on the extension and is carried into the posted event.
        CustomApiBridgeExtension.deviceType = 3;
        JSONObject params = new JSONObject();
        params.put("eventType", "BalanceLack");
        call("customizeEvent", params);
        assertEquals("zxl", events.received.get(0).getPayType());
        assertEquals(3, events.received.get(0).getDeviceType());
        // The known event type is answered with success true.
        assertEquals(Boolean.TRUE, answers.get(0).getBoolean("success"));

        params.put("eventType", "Unknown");
        call("customizeEvent", params);
        // An unknown event type is answered with success false.
        assertEquals(Boolean.FALSE, answers.get(1).getBoolean("success"));
    }

    @Test
    public void logoutClosesEveryOpenApp() {
        // Opens a second app so that the logout has more than one app to close.
        Mriver.startApp(RuntimeEnvironment.getApplication(), "2021000000000003", null);
        JSONObject params = new JSONObject();
        params.put("eventType", "Logout");
        call("customizeEvent", params);
        // The looper is idled so that main-thread work started by the logout has run before the
        // stack is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MriverApp.getAppStack().isEmpty());
    }

    @Test
    public void alipayPaymentIsPostedAndAnsweredPaidOnlyOn9000() {
        JSONObject params = new JSONObject();
        params.put("payType", "alipay");
        params.put("payData", "order=1");
        call("nativePayment", params);
        assertEquals("alipay", events.received.get(0).getPayType());
        assertEquals("order=1", events.received.get(0).getPayData());
        // No answer is sent when the payment is posted; the call stays pending until a payment
        // result arrives.
        assertTrue(answers.isEmpty());

        // A result of 9000 for alipay answers the pending call with payResult 2.
        CustomApiBridgeExtension.paySendJSONResponse("alipay", "9000");
        assertEquals(2, answers.get(0).getIntValue("payResult"));

        params.put("payType", "wechat");
        call("nativePayment", params);
        // Any other payType is refused at once with success false.
        assertEquals(Boolean.FALSE, answers.get(1).getBoolean("success"));
    }
}
