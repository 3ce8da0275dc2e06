/*
 * Runs the shell's channel jobs end to end under Robolectric. Most tests feed step lines to a
 * StepRunner that prints into an in-memory stream, then check that log, toasts, shared
 * preferences, started activities or the top activity. Each test instance subscribes itself to the
 * default EventBus for the length of the test, so every event posted meanwhile lands in events.
 * Two jobs run against local backends that the test starts and stops in finally blocks; those
 * tests repeat wait steps, up to 50 of them, until the expected screen or HUD appears.
 */
package com.jaltetia.zhixiaole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jaltetia.zhixiaole.alipayapi.bean.Alipay;
import com.jaltetia.zhixiaole.wxapi.WXEntryActivity;
import com.jaltetia.zhixiaole.wxapi.WXPayEntryActivity;
import com.jaltetia.zhixiaole.wxapi.bean.WeiXin;
import com.mivitro.connected.ZkBackendStandIn;
import com.mpaas.mriver.api.integration.MriverAppActivity;
import com.sollator.sdk.KailuBackend;
import com.sollator.sdk.ui.MainUseActivity;

import io.flutter.plugin.platform.PlatformView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The shell's channel jobs, each from the app's start through README's step runner. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

    /**
     * Collects everything the runner prints across all run calls in one test, so later checks also
     * see the lines of earlier steps.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * JUnit makes a new instance for each test, so each test has one runner, and the app state
     * left by one run call carries into the next.
     */
    private final StepRunner runner = new StepRunner(new PrintStream(out, true));
    private final List<Object> events = new ArrayList<>();

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    private String run(String... steps) throws Exception {
        // Returns the whole log so far, not only the lines these steps printed.
        runner.run(Arrays.asList(steps));
        return out.toString();
    }

    @Test
    public void payChannelAnswersUnpaid() throws Exception {
        // A call step names the channel path, the method and its JSON arguments; extData is what
        // each payment result must carry back.
        run("call com.jaltetia.thirdSdk/pay alipay {\"extData\":\"order-1\",\"orderInfo\":\"biz\"}", "wait 300",
                "call com.jaltetia.thirdSdk/pay wxpay {\"extData\":\"order-2\",\"appId\":\"wx1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Alipay alipay = (Alipay) events.stream().filter(e -> e instanceof Alipay).findFirst().get();
        // The alipay result comes back with status 6001 and the call's extData.
        assertEquals("6001", alipay.getResultStatus());
        assertEquals("order-1", alipay.getExtData());
        WeiXin weiXin = (WeiXin) events.stream().filter(e -> e instanceof WeiXin).findFirst().get();
        assertEquals("order-2", weiXin.getExtData());
        // The wxpay call still posts a WeiXin event carrying its extData, and the latest toast
        // asks the user to install WeChat.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatPayResultReachesTheBus() {
        // The extras carry a command type, error code -2 and extData, and all of them must be read
        // back into the posted WeiXin event.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
                .putExtra("_wxapi_command_type", 5)
                .putExtra("_wxapi_baseresp_errcode", -2)
                .putExtra("_wxapi_payresp_extdata", "order-3");
        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
        // The WeiXin event is the first and only event posted in this test.
        WeiXin weiXin = (WeiXin) events.get(0);
        assertEquals(-2, weiXin.getErrCode());
        assertEquals("order-3", weiXin.getExtData());
        // The activity finishes itself after handing the result to the bus.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void weChatMessageOpensTheAppAtItsLink() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("_wxapi_command_type", 4)
                .putExtra("_wxapi_showmessage_req_message_ext", "zhixiaole://open?flutter_jump=OrderPage");
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        // The link from the message's ext field is passed on as the data of the intent that starts
        // MainActivity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("zhixiaole://open?flutter_jump=OrderPage", started.getDataString());
    }

    @Test
    public void notificationChecksReplyWithTheSystemsAnswers() throws Exception {
        // Between them, the two checks must give one true reply and one false reply, and the log
        // must show the settings action for unknown app sources.
        String log = run("call com.jaltetia.thirdSdk/checkNotification checkNotification {}",
                "call com.jaltetia.thirdSdk/checkNotification checkInstall {}");
        assertTrue(log, log.contains("reply: success true"));
        assertTrue(log, log.contains("reply: success false"));
        assertTrue(log, log.contains("android.settings.MANAGE_UNKNOWN_APP_SOURCES"));
    }

    @Test
    public void failedCardRefreshGivesTheDayBack() throws Exception {
        run("call com.jaltetia.thirdSdk/virtualcard refresh {\"schoolCode\":\"10001\",\"studentId\":\"s1\"}");
        // A refresh that fails leaves lastDay as an empty string rather than today's day, so the
        // daily allowance is not used up.
        assertEquals("", RuntimeEnvironment.getApplication()
                .getSharedPreferences("DailyLimitPrefs", Context.MODE_PRIVATE).getString("lastDay", null));
    }

    @Test
    public void cardCallsAnswerDart() throws Exception {
        String log = run("call com.jaltetia.thirdSdk/virtualcard open {\"schoolCode\":\"10001\",\"studentId\":\"s1\"}",
                "call com.jaltetia.thirdSdk/virtualcard refresh {\"schoolCode\":\"10001\",\"studentId\":\"s1\"}",
                "call com.jaltetia.thirdSdk/virtualcard clearUserData {}");
        // Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // is exactly how many times the reply appears: three calls, three null replies.
        assertEquals(log, 3, log.split("reply: success null", -1).length - 1);
    }

    @Test
    public void dialLoginNeedsAccountAndService() throws Exception {
        run("call com.jaltetia.thirdSdk/dial login {\"id\":\"\",\"pwd\":\"\"}");
        // An empty id and password stop at a toast asking for both.
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        String log = run("call com.jaltetia.thirdSdk/dial login {\"id\":\"2020001\",\"pwd\":\"pw\",\"simCarrier\":1}");
        // With both given, the job gets as far as the dial service, shows a toast saying it is
        // unavailable, and still answers null.
        assertEquals("拨号服务不可用", ShadowToast.getTextOfLatestToast());
        assertTrue(log, log.contains("reply: success null"));
    }

    @Test
    public void signInAndShareAnswerDartWithTheServicesError() throws Exception {
        String log = run("call com.jaltetia.thirdSdk/umeng getUserInfoForPlatform {\"platformType\":0}",
                "call com.jaltetia.thirdSdk/umeng shareUrl {\"Title\":\"t\",\"Url\":\"https://example.org\",\"Platform\":\"qq\"}",
                "call com.jaltetia.thirdSdk/umeng testNative {}");
        // The answer is a map that may print in either key order, so both orders are accepted.
        assertTrue(log, log.contains("reply: success {err=-1, desc=没有安装应用 weixin}")
                || log.contains("reply: success {desc=没有安装应用 weixin, err=-1}"));
        // The share fails the same way, naming qq as the missing app.
        assertTrue(log, log.contains("没有安装应用 qq"));
        // After the three calls, TestActivity is on top.
        assertTrue(runner.top() instanceof TestActivity);
    }

    @Test
    public void miniAppShowsAndItsPageIsAnsweredByTheApp() throws Exception {
        // umeng init runs before the kailu channel starts the mini app.
        run("call com.jaltetia.thirdSdk/umeng init {}",
                "call com.jaltetia.thirdSdk/kailu kailuMriver {\"deviceType\":3,\"appId\":\"2021000000000002\",\"page\":\"pages/index\"}");
        // The full log is the failure message, so a failed start shows every step's output.
        assertTrue(out.toString(), runner.top() instanceof MriverAppActivity);
        // jsapi steps call the top mini app's bridge. The payment is answered with payResult 1,
        // and backHome returns to MainActivity.
        String log = run("jsapi nativePayment {\"payType\":\"alipay\",\"payData\":\"biz_content=1\"}", "jsapi backHome {}");
        assertTrue(log, log.contains("\"payResult\":1"));
        assertTrue(log, runner.top() instanceof MainActivity);
    }

    @Test
    public void splashViewWithoutAnAdTellsDartItClosed() throws Exception {
        // A single wait step, after which runner.top() is the MainActivity whose engine is used
        // next.
        run("wait 0");
        PlatformView splash = ((MainActivity) runner.top()).getFlutterEngine()
                .createPlatformView("calretra_sdk/splash", new HashMap<String, Object>());
        // With no ad to show, the splash view is given zero width.
        assertEquals(0, splash.getView().getLayoutParams().width);
        // The close is reported to Dart with a null argument, as read from the calls the runner's
        // Dart side recorded.
        assertTrue(runner.dart().takeCallsToDart().contains("calretra_sdk Splash_onAdClosed null"));
    }

    @Test
    public void kailuChannelLogsInAgainstTheConfiguredServer() throws Exception {
        // The last addUser argument, 12340, appears in the balance line as 12.34, that is, divided
        // by 1000.
        KailuBackend backend = new KailuBackend();
        try {
            backend.merchants.add("M1");
            backend.addUser("13800000001", 11, 3, 12340);
            // kailuSetConfig points the channel at this backend's URL before the push that logs
            // the user in.
            run("call com.jaltetia.thirdSdk/kailu kailuSetConfig {\"ipAddress\":\"" + backend.baseUrl() + "\",\"title\":\"智校乐\"}",
                    "call com.jaltetia.thirdSdk/kailu kailuPushToComponet {\"phone\":\"13800000001\",\"mchId\":\"M1\",\"pushType\":4}");
            // Repeats wait steps, up to 50 of them, until MainUseActivity is on top, because the
            // login finishes asynchronously.
            for (int i = 0; i < 50 && !(runner.top() instanceof MainUseActivity); i++) {
                run("wait 100");
            }
            assertTrue(out.toString(), runner.top() instanceof MainUseActivity);
            assertTrue(out.toString(), out.toString().contains("当前账户余额：12.34元"));
        } finally {
            // Stops the backend even when an assertion fails, so it does not outlive the test.
            backend.stop();
        }
    }

    @Test
    public void alvetixChannelOpensAShowerOnlyPastTheUserCheck() throws Exception {
        ZkBackendStandIn backend = new ZkBackendStandIn(50, 0).start();
        // The backend is given a signed-in user whose phone matches the one in the push below.
        Map<String, Object> signedIn = new HashMap<>();
        signedIn.put("userId", "u1");
        signedIn.put("telPhone", "13800000001");
        backend.setSignedIn(signedIn);
        try {
            // Permissions, Bluetooth and location are set up first, so that the push gets past
            // those checks to the user check.
            run("grant BLUETOOTH_CONNECT BLUETOOTH_SCAN ACCESS_FINE_LOCATION ACCESS_COARSE_LOCATION", "enable bluetooth", "enable location",
                    "call com.jaltetia.thirdSdk/alvetix alvetixSetConfig {\"ipAddress\":\"" + backend.getUrl() + "\"}",
                    "call com.jaltetia.thirdSdk/alvetix alvetixPushToComponet {\"phone\":\"13800000001\",\"mchid\":\"M1\",\"balance\":12.5,\"pushType\":0}");
            // Waits until a HUD shows the user-check failure, for at most 50 wait steps.
            for (int i = 0; i < 50 && !hudSays("用户校验失败"); i++) {
                run("wait 100");
            }
            assertTrue(out.toString(), hudSays("用户校验失败"));
            // The backend saw exactly one call, and no later screen replaced MainActivity.
            assertEquals(1, backend.getCalls().size());
            assertTrue(runner.top() instanceof MainActivity);
        } finally {
            backend.stop();
        }
    }

    /** Whether a HUD shown so far shows the message. */
    private static boolean hudSays(String message) {
        // Looks through every dialog Robolectric recorded as shown in this test, not only the
        // current one.
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.getWindow() != null && hasText(dialog.getWindow().getDecorView(), message)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasText(android.view.View view, String text) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return false;
        }
        // contentEquals compares against the CharSequence itself, so styled or spanned text
        // matches as well.
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            // Depth-first search that stops at the first descendant holding the text.
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
