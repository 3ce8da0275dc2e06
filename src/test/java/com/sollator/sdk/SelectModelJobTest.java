/*
 * A parameterized Robolectric test, run once for each Kind returned by kinds(): a washer and a
 * blower. Each run seeds a KailuBackend with a user and one mode, prepares a Host that hands out
 * the kind's order number, and walks one full use. The use page waits for the status call and
 * shows its idle view, then its start view opens the select page. A grid pick and a confirmed pay
 * send the mode and TRADE_NO back through onNewIntent. The use page then orders the use, counts
 * down and opens the bill, which must show the money and leave the backend balance at
 * balanceAfter. Views are found by name, built from the kind's prefix.
 */
package com.sollator.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sollator.sdk.databean.BlowerModelInfo;
import com.sollator.sdk.databean.DeviceInfo;
import com.sollator.sdk.databean.WashingModelInfo;
import com.sollator.sdk.ui.blower.BlowerBillActivity;
import com.sollator.sdk.ui.blower.BlowerNetActivity;
import com.sollator.sdk.ui.blower.BlowerSelectModelActivity;
import com.sollator.sdk.ui.wash.WashingBillActivity;
import com.sollator.sdk.ui.wash.WashingNetActivity;
import com.sollator.sdk.ui.wash.WashingSelectModelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/** Jobs 4, 5 and 7 for a washer and a blower: idle status, the mode chosen and paid with Dart's order number, the countdown, the bill. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SelectModelJobTest {
    /**
     * One device kind: its pages, the prefix of their view ids, the view shown when idle and the one that starts, the
     * mode's name as the chosen mode carries it, and the user, mode and device the backend holds.
     */
    static final class Kind {
        /**
         * views is the id prefix joined to suffixes such as _select_model_gridview. money is the
         * bill text expected, and orderId is the number the Host returns for the trade.
         */
        final String name, views, idleView, startView, phone, mode, mac, money, orderId;
        /**
         * tradeType is the deviceType the Host must see in kailuRequsetTrade. balanceAfter is
         * accountMoney after the bill: the washer's 2000 and the blower's 4000 are 5000 less each
         * kind's price of 3000 and 1000.
         */
        final int user, type, smallType, price, device, tradeType, balanceAfter;
        final Class<? extends Activity> page, select, bill;
        /**
         * Casts the model_chose extra to the kind's own model class and reads its type name, which
         * is compared with mode.
         */
        final Function<Serializable, String> modeName;

        Kind(String name, String views, String idleView, String startView, Class<? extends Activity> page,
             Class<? extends Activity> select, Class<? extends Activity> bill, Function<Serializable, String> modeName,
             String phone, int user, int type, int smallType, String mode, int price, String mac, int device,
             int tradeType, String orderId, String money, int balanceAfter) {
            this.name = name;
            this.views = views;
            this.idleView = idleView;
            this.startView = startView;
            this.page = page;
            this.select = select;
            this.bill = bill;
            this.modeName = modeName;
            this.phone = phone;
            this.user = user;
            this.type = type;
            this.smallType = smallType;
            this.mode = mode;
            this.price = price;
            this.mac = mac;
            this.device = device;
            this.tradeType = tradeType;
            this.orderId = orderId;
            this.money = money;
            this.balanceAfter = balanceAfter;
        }

        /**
         * Gives the {0} in the parameter name, so runs are reported as washer and blower.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> kinds() {
        // Each Object[] holds a single Kind, passed to the constructor. For the washer the idle
        // and start views are the same view, while the blower has a separate prepare layout and
        // start button.
        return Arrays.asList(
                new Object[]{new Kind("washer", "washing", "washing_using_state_iv", "washing_using_state_iv", WashingNetActivity.class,
                        WashingSelectModelActivity.class, WashingBillActivity.class, m -> ((WashingModelInfo) m).getTypeName(),
                        "13800000003", 13, 6, 46, "标准洗", 3000, "00B1B2C3D4E5", 31, 2, "ORDER-2", "3.00元", 2000)},
                new Object[]{new Kind("blower", "blower", "blower_using_prepare_layout", "blower_using_start_btn", BlowerNetActivity.class,
                        BlowerSelectModelActivity.class, BlowerBillActivity.class, m -> ((BlowerModelInfo) m).getTypeName(),
                        "13800000011", 21, 7, 47, "热风", 1000, "00C7B2C3D4E5", 111, 7, "ORDER-11", "1.00元", 4000)});
    }

    private final Kind kind;
    private KailuBackend backend;
    private KailuTestSupport.Host host;

    public SelectModelJobTest(Kind kind) {
        this.kind = kind;
    }

    @Before
    public void setUp() throws Exception {
        backend = new KailuBackend();
        backend.merchants.add("M1");
        // addUser receives the 5000 from which each kind's balanceAfter is 5000 less its price.
        backend.addUser(kind.phone, kind.user, 3, 5000);
        backend.addMode(kind.smallType, 1, kind.mode, kind.price, 60);
        // The Host is kept in a field so the test can log in through it and later check which
        // trade calls it received.
        host = new KailuTestSupport.Host().orders(kind.orderId);
        KailuTestSupport.mqttService();
    }

    @After
    public void tearDown() {
        KailuTestSupport.closeAll();
        backend.stop();
    }

    @Test
    public void chooseModePayAndUseUntilTheBill() {
        host.login(backend, kind.phone, kind.type);
        // The backend's device record is turned into a DeviceInfo through Gson and handed to the
        // use page as KEY_DEVICE_INFO.
        DeviceInfo info = new Gson().fromJson(backend.addDevice(kind.mac, kind.device, kind.type, 4, 3), DeviceInfo.class);
        Intent netIntent = new Intent().putExtra("KEY_DEVICE_INFO", info);
        // The controller is kept so that the later result can be delivered to this same activity
        // instance with newIntent.
        ActivityController<? extends Activity> controller = KailuTestSupport.open(kind.page, netIntent);
        Activity net = controller.get();
        // The idle view is only checked after the status call, since that call's answer drives
        // what the page shows.
        KailuTestSupport.waitUntil(() -> backend.calls.contains("order/downRate/snWasherStatus"));
        KailuTestSupport.waitUntil(() -> KailuTestSupport.view(net, kind.idleView).getVisibility() == View.VISIBLE);
        KailuTestSupport.view(net, kind.startView).performClick();
        Intent selectIntent = KailuTestSupport.nextStarted(net);
        assertEquals(kind.select.getName(), selectIntent.getComponent().getClassName());

        Activity select = KailuTestSupport.open(kind.select, selectIntent).get();
        GridView grid = KailuTestSupport.view(select, kind.views + "_select_model_gridview");
        KailuTestSupport.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        // Clicks the grid's only item, position 0; no item view is passed.
        grid.performItemClick(null, 0, 0);
        KailuTestSupport.view(select, kind.views + "_bill_back_btn").performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        KailuTestSupport.waitUntil(() -> host.called("kailuRequsetTrade {deviceType=" + kind.tradeType + "}"));
        Intent back = KailuTestSupport.nextStarted(select);
        assertEquals(kind.page.getName(), back.getComponent().getClassName());
        assertEquals(kind.orderId, back.getStringExtra("TRADE_NO"));
        assertEquals(kind.mode, kind.modeName.apply(back.getSerializableExtra("model_chose")));

        // The use page (singleTask) gets the mode and order number through onNewIntent and orders the use.
        controller.newIntent(back);
        // Polls until the backend holds an order under T1, the order the use page creates after
        // onNewIntent.
        KailuTestSupport.waitUntil(() -> backend.orders.containsKey("T1"), backend.calls);
        TextView time = KailuTestSupport.view(net, kind.views + "_using_time_view");
        KailuTestSupport.waitRunning(() -> time.getText().length() > 0, backend.calls);
        assertEquals(kind.mode, KailuTestSupport.<TextView>view(net, kind.views + "_using_model_tv").getText().toString());

        // A one-element array lets the polling lambda keep the intent it took, because
        // getNextStartedActivity removes it from the queue and a lambda cannot assign a local.
        Intent[] opened = new Intent[1];
        KailuTestSupport.waitRunning(() -> (opened[0] = shadowOf(net).getNextStartedActivity()) != null, time.getText());
        Intent billIntent = opened[0];
        assertEquals(kind.bill.getName(), billIntent.getComponent().getClassName());
        Activity bill = KailuTestSupport.open(kind.bill, billIntent).get();
        KailuTestSupport.waitUntil(() -> kind.money.equals(KailuTestSupport.<TextView>view(bill, kind.views + "_bill_order_actual_money_tv").getText().toString()));
        assertEquals(kind.mode, KailuTestSupport.<TextView>view(bill, kind.views + "_bill_model_tv").getText().toString());
        // The use has been billed: the washer started at 5000 with a price of 3000 and must now
        // hold 2000.
        assertEquals(kind.balanceAfter, backend.usersByPhone.get(kind.phone).get("accountMoney").getAsInt());
    }
}
