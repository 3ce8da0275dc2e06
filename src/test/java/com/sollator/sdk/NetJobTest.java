/*
 * Exercises the shower and drinking-water pages over HTTP against the local backend, with Dart's
 * side answering every order request with ORDER-1. setUp binds the MQTT service but starts no
 * broker, so the pages learn results by polling. Tests therefore use waitRunning to advance the
 * page clock one second at a time. The tests cover the HTTP client's offline cache, a full
 * bind-start-close-bill run, the singleTask shower page reopened for another shower, and drinking
 * water. They also cover a short balance sent to Dart's recharge page and the bill's ad reported
 * to Dart.
 */
package com.sollator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jaltetia.zhixiaole.Main2Activity;
import com.sollator.sdk.databean.DeviceInfo;
import com.sollator.sdk.response.PublicPostConsumeData;
import com.sollator.sdk.ui.bath.BathBillActivity;
import com.sollator.sdk.ui.bath.BathBindActivity;
import com.sollator.sdk.ui.bath.BathNetActivity;
import com.sollator.sdk.ui.drink.DrinkBillActivity;
import com.sollator.sdk.ui.drink.DrinkNetActivity;
import com.sollator.sdk.utils.DeviceInfoManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Jobs 3, 4 and 7 over the network with Dart's order number: a shower from its bind page, drinking water; the recharge
 * from a short balance; the bill's ad.
 */
@RunWith(RobolectricTestRunner.class)
public class NetJobTest {
    private KailuBackend backend;
    private KailuTestSupport.Host host;

    @Before
    public void setUp() throws Exception {
        backend = new KailuBackend();
        backend.merchants.add("M1");
        backend.addUser("13800000002", 12, 3, 12340);
        // Dart's answer is set once here, so every kailuRequsetTrade in these tests receives
        // ORDER-1.
        host = new KailuTestSupport.Host().orders("ORDER-1");
        KailuTestSupport.grantBluetooth();
        KailuTestSupport.mqttService();
    }

    @After
    public void tearDown() {
        KailuTestSupport.closeAll();
        backend.stop();
    }

    private static String text(Activity a, int id) {
        // Only used for views that are TextViews; any other id would fail on the cast.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Offline, a request the client made before is answered from its cache. */
    @Test
    public void offlineRequestIsAnsweredFromTheCache() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        okhttp3.OkHttpClient client = com.sollator.sdk.utils.OkHttpClient.getInstance(app).getHttpClient();
        // The query only has to produce some answer once; what matters is that the same body comes
        // back offline.
        okhttp3.Request request = new okhttp3.Request.Builder().url(backend.baseUrl() + "user/info?loginCode=none").build();
        String online;
        try (okhttp3.Response response = client.newCall(request).execute()) {
            online = response.body().string();
        }

        // Both the server and the active network are gone, so the second execute can only be
        // served from the client's cache.
        backend.stop();
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        try (okhttp3.Response response = client.newCall(request).execute()) {
            assertEquals(online, response.body().string());
        }
    }

    @Test
    public void bindStartUseCloseAndBill() {
        host.login(backend, "13800000002", 4);
        DeviceInfo stored = new Gson().fromJson(backend.addDevice("00A1B2C3D4E5", 21, 4, 4, 3), DeviceInfo.class);
        DeviceInfoManager.updateCacheDeviceInfo(RuntimeEnvironment.getApplication(), stored);
        // The backend's record for the same MAC gets a name that the cached copy lacks. The 浴室21
        // name seen on the network page below therefore shows the device was looked up on the
        // server.
        backend.addDevice("00A1B2C3D4E5", 21, 4, 4, 3).addProperty("DevName", "浴室21");
        Intent bindIntent = host.login(backend, "13800000002", 4);

        // Bind page: place, balance, the prepaid amount; start looks the device up and opens the network page.
        Activity bind = KailuTestSupport.open(BathBindActivity.class, bindIntent).get();
        assertEquals("1号楼-2层-201", text(bind, R.id.bath_bind_location_tv));
        // The user was added with 12340, and the page shows 12.34元.
        assertEquals("当前账户余额：12.34元", text(bind, R.id.bath_bind_money_tv));
        // The prepaid amount arrives later from the server, hence the wait instead of an immediate
        // check.
        KailuTestSupport.waitUntil(() -> text(bind, R.id.bath_bind_pre_money_tv).equals("温馨提示：此服务需预缴金额2.00元"));
        bind.findViewById(R.id.bath_bind_start_btn).performClick();
        Intent netIntent = KailuTestSupport.nextStarted(bind);
        assertEquals(BathNetActivity.class.getName(), netIntent.getComponent().getClassName());
        assertEquals("浴室21", ((DeviceInfo) netIntent.getSerializableExtra("KEY_DEVICE_INFO")).DevName);

        // Network page: confirm asks Dart for an order number, the server starts the device, the poll sees it.
        Activity net = KailuTestSupport.open(BathNetActivity.class, netIntent).get();
        KailuTestSupport.waitUntil(() -> text(net, R.id.bath_using_permoney_tv).equals("2.00元"));
        net.findViewById(R.id.bath_using_start_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // host.called matches "method {arguments}" as the arguments map prints; the shower page
        // sends deviceType=0.
        KailuTestSupport.waitUntil(() -> host.called("kailuRequsetTrade {deviceType=0}"));
        KailuTestSupport.waitUntil(() -> backend.orders.containsKey("T1"));
        assertEquals("ORDER-1", backend.orders.get("T1").get("tradeNo").getAsString());
        // waitRunning moves the page clock a second at a time, so the page's status polls fire and
        // see the device started.
        KailuTestSupport.waitRunning(() -> net.findViewById(R.id.bath_using_starting_layout).getVisibility() == View.VISIBLE, backend.calls);

        // Closing: the server closes and charges; the polls lead to the bill.
        net.findViewById(R.id.bath_using_using_iv).performClick();
        KailuTestSupport.waitUntil(() -> backend.orders.get("T1").get("state").getAsString().equals("closed"), backend.calls);
        Intent[] opened = new Intent[1];
        // nextStarted would only idle the looper; the close result comes from polling, so this
        // loop advances the clock itself.
        KailuTestSupport.waitRunning(() -> (opened[0] = shadowOf(net).getNextStartedActivity()) != null, backend.calls);
        Intent billIntent = opened[0];
        assertEquals(BathBillActivity.class.getName(), billIntent.getComponent().getClassName());

        Activity bill = KailuTestSupport.open(BathBillActivity.class, billIntent).get();
        assertEquals("0.50元", text(bill, R.id.bath_bill_order_actual_money_tv));
        assertEquals("2.00元", text(bill, R.id.bath_bill_order_per_money_tv));
        // The balance drops by 500, the 0.50元 actually charged, on the scale where 12340 reads as
        // 12.34元.
        assertEquals(12340 - 500, backend.usersByPhone.get("13800000002").get("accountMoney").getAsInt());
    }

    @Test
    public void theShowerPageOpenedAgainForAnotherShowerBeforeAnyOrderShowsItsPrepaidAmount() {
        host.login(backend, "13800000002", 4);
        DeviceInfo first = new Gson().fromJson(backend.addDevice("00A1B2C3D4E5", 21, 4, 4, 3), DeviceInfo.class);
        DeviceInfo second = new Gson().fromJson(backend.addDevice("00A2B2C3D4E5", 22, 4, 4, 3), DeviceInfo.class);
        org.robolectric.android.controller.ActivityController<BathNetActivity> page =
                KailuTestSupport.open(BathNetActivity.class, new Intent().putExtra("KEY_DEVICE_INFO", first));
        Activity net = page.get();
        KailuTestSupport.waitUntil(() -> text(net, R.id.bath_using_permoney_tv).equals("2.00元"));

        // The page (singleTask) is started again for the second shower before any order number came from Dart.
        backend.perMoneyYuan = "3.00";
        // newIntent delivers the second device to the same page instance, as a singleTask page
        // would receive it.
        page.newIntent(new Intent().putExtra("KEY_DEVICE_INFO", second));
        KailuTestSupport.waitUntil(() -> text(net, R.id.bath_using_permoney_tv).equals("3.00元"), backend.calls);
        // No device may be started while no order number has come from Dart.
        assertFalse(backend.calls.toString(), backend.calls.contains("order/downRate/snWater"));
    }

    @Test
    public void drinkingWaterStartsClosesAndBills() {
        // A separate user with 5000 keeps this test's balance check apart from the shower user.
        backend.addUser("13800000009", 19, 3, 5000);
        host.login(backend, "13800000009", 5);
        DeviceInfo water = new Gson().fromJson(backend.addDevice("00D7D2D3D4D5", 91, 5, 4, 3), DeviceInfo.class);
        Activity net = KailuTestSupport.open(DrinkNetActivity.class, new Intent().putExtra("KEY_DEVICE_INFO", water)).get();
        KailuTestSupport.waitUntil(() -> text(net, R.id.drink_using_permoney_tv).equals("2.00元"));

        net.findViewById(R.id.drink_using_start_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The drinking page asks Dart for its order with deviceType=3.
        KailuTestSupport.waitUntil(() -> host.called("kailuRequsetTrade {deviceType=3}"));
        KailuTestSupport.waitUntil(() -> backend.orders.containsKey("T1"), backend.calls);
        assertEquals("ORDER-1", backend.orders.get("T1").get("tradeNo").getAsString());
        KailuTestSupport.waitRunning(() -> net.findViewById(R.id.dirnk_using_starting_layout).getVisibility() == View.VISIBLE, backend.calls);

        net.findViewById(R.id.drink_using_using_iv).performClick();
        Intent[] opened = new Intent[1];
        KailuTestSupport.waitRunning(() -> (opened[0] = shadowOf(net).getNextStartedActivity()) != null, backend.calls);
        assertEquals(DrinkBillActivity.class.getName(), opened[0].getComponent().getClassName());
        Activity bill = KailuTestSupport.open(DrinkBillActivity.class, opened[0]).get();
        assertEquals("0.50元", text(bill, R.id.drink_bill_order_actual_money_tv));
        // The 0.50元 bill takes 500 off the 5000 balance.
        assertEquals(5000 - 500, backend.usersByPhone.get("13800000009").get("accountMoney").getAsInt());
    }

    @Test
    public void aShortBalanceOpensDartsRechargePageAndTheBalanceIsReadAgainOnItsAnswer() throws Exception {
        // A balance of 1500 reads as 1.50元, short of the 2.00元 prepaid amount.
        backend.addUser("13800000012", 22, 3, 1500);
        host.login(backend, "13800000012", 4);
        DeviceInfo shower = new Gson().fromJson(backend.addDevice("00A9B2C3D4E5", 29, 4, 4, 3), DeviceInfo.class);
        Activity net = KailuTestSupport.open(BathNetActivity.class, new Intent().putExtra("KEY_DEVICE_INFO", shower)).get();
        KailuTestSupport.waitUntil(() -> text(net, R.id.bath_using_permoney_tv).equals("2.00元"));

        // 1.50 yuan is short of the 2.00 prepaid: the recharge answer opens Dart's recharge page, no order is asked for.
        net.findViewById(R.id.bath_using_start_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The recharge page is started from the host's MainActivity, not from the shower page.
        Intent page = KailuTestSupport.nextStarted(host.main);
        assertEquals(Main2Activity.class.getName(), page.getComponent().getClassName());
        assertEquals("KailuRechargePage", KailuTestSupport.open(Main2Activity.class, page).get().getInitialRoute());
        // The SDK leaves its request for Dart in Flutter's shared preferences under this key, as
        // JSON.
        String convert = RuntimeEnvironment.getApplication().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                .getString("flutter.flutter_convert_json_key", "");
        assertEquals(0, new JSONObject(convert).getInt("deviceType"));
        assertEquals(0, new JSONObject(convert).getInt("isPayEnough"));
        // host.calls() collects every call made to Dart so far, so the failure message shows what
        // was sent instead.
        assertFalse(host.calls().toString(), host.called("kailuRequsetTrade {deviceType=0}"));

        // Paid on Dart's page, Dart says so; the page reads the balance again and now starts.
        backend.usersByPhone.get("13800000012").addProperty("accountMoney", 5000);
        // Dart's kailuRechargeBack makes the page read the balance again; the backend already
        // holds 5000.
        host.call("kailuRechargeBack");
        KailuTestSupport.waitUntil(() -> text(net, R.id.bath_using_remain_money_tv).equals("5.00元"), backend.calls);
        net.findViewById(R.id.bath_using_start_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With the balance now enough, confirming leads to the first order on the backend.
        KailuTestSupport.waitUntil(() -> backend.orders.containsKey("T1"), backend.calls);
    }

    @Test
    public void theBillsAdComesFromDartAndItsClickIsReportedToDart() {
        host.login(backend, "13800000002", 4);
        // Dart's answer for the ad request is set before the bill page opens and asks for it.
        host.dart.answerFromDart("kailuRequsetAds", KailuTestSupport.Host.args("position", 4,
                "img_url", "https://ads.example/bill.png", "link_url", "https://ads.example/4"));
        PublicPostConsumeData consumed = new PublicPostConsumeData();
        // DataEntity is an inner class, so it is created through the outer instance; an empty
        // entry is enough for the page to open.
        consumed.data = consumed.new DataEntity();
        Activity bill = KailuTestSupport.open(BathBillActivity.class, new Intent().putExtra("consumedata", consumed)).get();

        // This is checked with no wait, so the ad request goes out while the page is being set up.
        assertTrue(host.called("kailuRequsetAds {position=4}"));
        View ad = bill.findViewById(R.id.bath_bill_adv_iv);
        KailuTestSupport.waitUntil(() -> ad.getVisibility() == View.VISIBLE);
        ad.performClick();
        // The click has to be the latest call the app made to Dart.
        String click = host.calls().get(host.calls().size() - 1);
        assertTrue(click, click.startsWith(KailuTestSupport.Host.CHANNEL + " kailuAdsStatusEvent {"));
        assertTrue(click, click.contains("adsEventType=click") && click.contains("link_url=https://ads.example/4"));
    }
}
