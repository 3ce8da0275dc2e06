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
import com.sollator.sdk.databean.WashingModelInfo;
import com.sollator.sdk.ui.wash.WashingBillActivity;
import com.sollator.sdk.ui.wash.WashingNetActivity;
import com.sollator.sdk.ui.wash.WashingSelectModelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 4, 5 and 7 for a washer: idle status, the mode chosen and paid through the host, the countdown, the bill. */
@RunWith(RobolectricTestRunner.class)
public class WashSelectModelJobTest {
    private KailuBackend backend;
    private KailuTestSupport.Host host;

    @Before
    public void setUp() throws Exception {
        backend = new KailuBackend();
        backend.merchants.add("M1");
        backend.addUser("13800000003", 13, 3, 5000);
        backend.addMode(46, 1, "标准洗", 3000, 60);
        host = new KailuTestSupport.Host();
        host.orderId = "ORDER-2";
        KailuTestSupport.mqttService();
    }

    @After
    public void tearDown() {
        KailuTestSupport.closeAll();
        host.close();
        backend.stop();
    }

    @Test
    public void chooseModePayAndWashUntilTheBill() {
        KailuTestSupport.login(backend, "13800000003", 6);
        DeviceInfo washer = new Gson().fromJson(backend.addDevice("00B1B2C3D4E5", 31, 6, 4, 3), DeviceInfo.class);
        Intent netIntent = new Intent().putExtra("KEY_DEVICE_INFO", washer);
        ActivityController<WashingNetActivity> controller = KailuTestSupport.open(WashingNetActivity.class, netIntent);
        Activity net = controller.get();
        KailuTestSupport.waitUntil(() -> backend.calls.contains("order/downRate/snWasherStatus"));
        KailuTestSupport.waitUntil(() -> net.findViewById(R.id.washing_using_state_iv).getVisibility() == View.VISIBLE);
        net.findViewById(R.id.washing_using_state_iv).performClick();
        Intent selectIntent = KailuTestSupport.nextStarted(net);
        assertEquals(WashingSelectModelActivity.class.getName(), selectIntent.getComponent().getClassName());

        Activity select = KailuTestSupport.open(WashingSelectModelActivity.class, selectIntent).get();
        GridView grid = select.findViewById(R.id.washing_select_model_gridview);
        KailuTestSupport.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        select.findViewById(R.id.washing_bill_back_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        KailuTestSupport.waitUntil(() -> host.events.stream().anyMatch(e -> e instanceof KlToZxlTradeEvent && ((KlToZxlTradeEvent) e).getDeviceType() == 2));
        Intent back = KailuTestSupport.nextStarted(select);
        assertEquals(WashingNetActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("ORDER-2", back.getStringExtra("TRADE_NO"));
        assertEquals("标准洗", ((WashingModelInfo) back.getSerializableExtra("model_chose")).getTypeName());

        // The use page (singleTask) gets the mode and order number through onNewIntent and orders the wash.
        controller.newIntent(back);
        KailuTestSupport.waitUntil(() -> backend.orders.containsKey("T1"), backend.calls);
        TextView time = net.findViewById(R.id.washing_using_time_view);
        KailuTestSupport.waitRunning(() -> time.getText().length() > 0, backend.calls);
        assertEquals("标准洗", ((TextView) net.findViewById(R.id.washing_using_model_tv)).getText().toString());

        Intent[] opened = new Intent[1];
        KailuTestSupport.waitRunning(() -> (opened[0] = shadowOf(net).getNextStartedActivity()) != null, time.getText());
        Intent billIntent = opened[0];
        assertEquals(WashingBillActivity.class.getName(), billIntent.getComponent().getClassName());
        Activity bill = KailuTestSupport.open(WashingBillActivity.class, billIntent).get();
        KailuTestSupport.waitUntil(() -> "3.00元".equals(((TextView) bill.findViewById(R.id.washing_bill_order_actual_money_tv)).getText().toString()));
        assertEquals("标准洗", ((TextView) bill.findViewById(R.id.washing_bill_model_tv)).getText().toString());
        assertEquals(2000, backend.usersByPhone.get("13800000003").get("accountMoney").getAsInt());
    }
}
