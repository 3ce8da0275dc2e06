package com.sollator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sollator.sdk.databean.DeviceInfo;
import com.sollator.sdk.databean.KlAdsEvent;
import com.sollator.sdk.databean.KlToZxlEvent;
import com.sollator.sdk.databean.KlToZxlTradeEvent;
import com.sollator.sdk.ui.bath.BathBillActivity;
import com.sollator.sdk.ui.bath.BathBindActivity;
import com.sollator.sdk.ui.bath.BathNetActivity;
import com.sollator.sdk.utils.DeviceInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 3, 4 and 7 for a shower: the bind page, use over the network with the host's order number, the bill and its ad. */
@RunWith(RobolectricTestRunner.class)
public class BathNetJobTest {
    private KailuBackend backend;
    private KailuTestSupport.Host host;

    @Before
    public void setUp() throws Exception {
        backend = new KailuBackend();
        backend.merchants.add("M1");
        backend.addUser("13800000002", 12, 3, 12340);
        host = new KailuTestSupport.Host();
        host.orderId = "ORDER-1";
        host.adImage = "https://ads.example/bill.png";
        KailuTestSupport.grantBluetooth();
        KailuTestSupport.mqttService();
    }

    @After
    public void tearDown() {
        KailuTestSupport.closeAll();
        host.close();
        backend.stop();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void bindStartUseCloseAndBill() {
        KailuTestSupport.login(backend, "13800000002", 4);
        DeviceInfo stored = new Gson().fromJson(backend.addDevice("00A1B2C3D4E5", 21, 4, 4, 3), DeviceInfo.class);
        DeviceInfoManager.updateCacheDeviceInfo(RuntimeEnvironment.getApplication(), stored);
        backend.addDevice("00A1B2C3D4E5", 21, 4, 4, 3).addProperty("DevName", "浴室21");
        Intent bindIntent = KailuTestSupport.login(backend, "13800000002", 4);

        // Bind page: place, balance, the prepaid amount; start looks the device up and opens the network page.
        Activity bind = KailuTestSupport.open(BathBindActivity.class, bindIntent).get();
        assertEquals("1号楼-2层-201", text(bind, R.id.bath_bind_location_tv));
        assertEquals("当前账户余额：12.34元", text(bind, R.id.bath_bind_money_tv));
        KailuTestSupport.waitUntil(() -> text(bind, R.id.bath_bind_pre_money_tv).equals("温馨提示：此服务需预缴金额2.00元"));
        bind.findViewById(R.id.bath_bind_start_btn).performClick();
        Intent netIntent = KailuTestSupport.nextStarted(bind);
        assertEquals(BathNetActivity.class.getName(), netIntent.getComponent().getClassName());
        assertEquals("浴室21", ((DeviceInfo) netIntent.getSerializableExtra("KEY_DEVICE_INFO")).DevName);

        // Network page: confirm asks the host for an order number, the server starts the device, the poll sees it.
        Activity net = KailuTestSupport.open(BathNetActivity.class, netIntent).get();
        KailuTestSupport.waitUntil(() -> text(net, R.id.bath_using_permoney_tv).equals("2.00元"));
        net.findViewById(R.id.bath_using_start_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        KailuTestSupport.waitUntil(() -> host.events.stream().anyMatch(e -> e instanceof KlToZxlTradeEvent && ((KlToZxlTradeEvent) e).getDeviceType() == 0));
        KailuTestSupport.waitUntil(() -> backend.orders.containsKey("T1"));
        assertEquals("ORDER-1", backend.orders.get("T1").get("tradeNo").getAsString());
        KailuTestSupport.waitRunning(() -> net.findViewById(R.id.bath_using_starting_layout).getVisibility() == View.VISIBLE, backend.calls);

        // Closing: the server closes and charges; the polls lead to the bill.
        net.findViewById(R.id.bath_using_using_iv).performClick();
        KailuTestSupport.waitUntil(() -> backend.orders.get("T1").get("state").getAsString().equals("closed"), backend.calls);
        Intent[] opened = new Intent[1];
        KailuTestSupport.waitRunning(() -> (opened[0] = shadowOf(net).getNextStartedActivity()) != null, backend.calls);
        Intent billIntent = opened[0];
        assertEquals(BathBillActivity.class.getName(), billIntent.getComponent().getClassName());

        Activity bill = KailuTestSupport.open(BathBillActivity.class, billIntent).get();
        assertEquals("0.50元", text(bill, R.id.bath_bill_order_actual_money_tv));
        assertEquals("2.00元", text(bill, R.id.bath_bill_order_per_money_tv));
        assertEquals(12340 - 500, backend.usersByPhone.get("13800000002").get("accountMoney").getAsInt());
        // The bill's ad slot: the host's image is shown, a tap goes back to the host with the ad's data.
        View ad = bill.findViewById(R.id.bath_bill_adv_iv);
        KailuTestSupport.waitUntil(() -> ad.getVisibility() == View.VISIBLE);
        ad.performClick();
        KlAdsEvent click = (KlAdsEvent) host.events.get(host.events.size() - 1);
        assertEquals(2, click.getType());
        assertEquals(4, click.getPosition());
        assertEquals("https://ads.example/4", click.getAdsDic().get("link_url"));
    }

    @Test
    public void aBalanceBelowThePrepaidAmountAsksTheHostToRechargeInsteadOfStarting() {
        backend.addUser("13800000012", 22, 3, 1500);
        KailuTestSupport.login(backend, "13800000012", 4);
        DeviceInfo shower = new Gson().fromJson(backend.addDevice("00A9B2C3D4E5", 29, 4, 4, 3), DeviceInfo.class);
        Activity net = KailuTestSupport.open(BathNetActivity.class, new Intent().putExtra("KEY_DEVICE_INFO", shower)).get();
        KailuTestSupport.waitUntil(() -> text(net, R.id.bath_using_permoney_tv).equals("2.00元"));

        net.findViewById(R.id.bath_using_start_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        KailuTestSupport.waitUntil(() -> host.events.stream().anyMatch(e -> e instanceof KlToZxlEvent));
        KlToZxlEvent recharge = (KlToZxlEvent) host.events.stream().filter(e -> e instanceof KlToZxlEvent).findFirst().get();
        assertEquals(0, recharge.getIsPayEnough());
        assertEquals(0, recharge.getDeviceType());
        assertFalse(host.events.stream().anyMatch(e -> e instanceof KlToZxlTradeEvent));
        assertTrue(backend.orders.isEmpty());
    }
}
