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
import com.sollator.sdk.databean.DeviceInfo;
import com.sollator.sdk.databean.KlToZxlTradeEvent;
import com.sollator.sdk.databean.BlowerModelInfo;
import com.sollator.sdk.ui.blower.BlowerBillActivity;
import com.sollator.sdk.ui.blower.BlowerNetActivity;
import com.sollator.sdk.ui.blower.BlowerSelectModelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 4, 5 and 7 for a blower: idle status, the mode chosen and paid through the host, the countdown, the bill. */
@RunWith(RobolectricTestRunner.class)
public class BlowerSelectModelJobTest {
    private KailuBackend backend;
    private KailuTestSupport.Host host;

    @Before
    public void setUp() throws Exception {
        backend = new KailuBackend();
        backend.merchants.add("M1");
        backend.addUser("13800000011", 21, 3, 5000);
        backend.addMode(47, 1, "热风", 1000, 60);
        host = new KailuTestSupport.Host();
        host.orderId = "ORDER-11";
        KailuTestSupport.mqttService();
    }

    @After
    public void tearDown() {
        KailuTestSupport.closeAll();
        host.close();
        backend.stop();
    }

    @Test
    public void chooseModePayAndBlowUntilTheBill() {
        KailuTestSupport.login(backend, "13800000011", 7);
        DeviceInfo blower = new Gson().fromJson(backend.addDevice("00C7B2C3D4E5", 111, 7, 4, 3), DeviceInfo.class);
        Intent netIntent = new Intent().putExtra("KEY_DEVICE_INFO", blower);
        ActivityController<BlowerNetActivity> controller = KailuTestSupport.open(BlowerNetActivity.class, netIntent);
        Activity net = controller.get();
        KailuTestSupport.waitUntil(() -> backend.calls.contains("order/downRate/snWasherStatus"));
        KailuTestSupport.waitUntil(() -> net.findViewById(R.id.blower_using_prepare_layout).getVisibility() == View.VISIBLE);
        net.findViewById(R.id.blower_using_start_btn).performClick();
        Intent selectIntent = KailuTestSupport.nextStarted(net);
        assertEquals(BlowerSelectModelActivity.class.getName(), selectIntent.getComponent().getClassName());

        Activity select = KailuTestSupport.open(BlowerSelectModelActivity.class, selectIntent).get();
        GridView grid = select.findViewById(R.id.blower_select_model_gridview);
        KailuTestSupport.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        select.findViewById(R.id.blower_bill_back_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        KailuTestSupport.waitUntil(() -> host.events.stream().anyMatch(e -> e instanceof KlToZxlTradeEvent && ((KlToZxlTradeEvent) e).getDeviceType() == 7));
        Intent back = KailuTestSupport.nextStarted(select);
        assertEquals(BlowerNetActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("ORDER-11", back.getStringExtra("TRADE_NO"));
        assertEquals("热风", ((BlowerModelInfo) back.getSerializableExtra("model_chose")).getTypeName());

        // The use page (singleTask) gets the mode and order number through onNewIntent and orders the use.
        controller.newIntent(back);
        KailuTestSupport.waitUntil(() -> backend.orders.containsKey("T1"), backend.calls);
        TextView time = net.findViewById(R.id.blower_using_time_view);
        KailuTestSupport.waitRunning(() -> time.getText().length() > 0, backend.calls);
        assertEquals("热风", ((TextView) net.findViewById(R.id.blower_using_model_tv)).getText().toString());

        Intent[] opened = new Intent[1];
        KailuTestSupport.waitRunning(() -> (opened[0] = shadowOf(net).getNextStartedActivity()) != null, time.getText());
        Intent billIntent = opened[0];
        assertEquals(BlowerBillActivity.class.getName(), billIntent.getComponent().getClassName());
        Activity bill = KailuTestSupport.open(BlowerBillActivity.class, billIntent).get();
        KailuTestSupport.waitUntil(() -> "1.00元".equals(((TextView) bill.findViewById(R.id.blower_bill_order_actual_money_tv)).getText().toString()));
        assertEquals("热风", ((TextView) bill.findViewById(R.id.blower_bill_model_tv)).getText().toString());
        assertEquals(4000, backend.usersByPhone.get("13800000011").get("accountMoney").getAsInt());
    }
}
