package com.sollator.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sollator.sdk.databean.DeviceInfo;
import com.sollator.sdk.ui.wash.WashingBillActivity;
import com.sollator.sdk.ui.wash.WashingBtActivity;
import com.sollator.sdk.ui.wash.WashingSelectModelActivity;
import com.sollator.sdk.utils.SDKUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import bluetooth.BluetoothClient;

/** Jobs 5, 6 and 7 for a washer over Bluetooth: the mode chosen and paid, the device run for its time, the bill. */
@RunWith(RobolectricTestRunner.class)
public class WashBtJobTest {
    private KailuBackend backend;
    private KailuTestSupport.Host host;
    private KailuDevice device;

    @Before
    public void setUp() throws Exception {
        backend = new KailuBackend();
        backend.merchants.add("M1");
        backend.appSecret = "kailu-test-key16";
        backend.addUser("13800000010", 20, 3, 5000);
        backend.addMode(46, 2, "快洗", 2500, 30);
        host = new KailuTestSupport.Host();
        host.orderId = "ORDER-10";
        KailuTestSupport.grantBluetooth();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        KailuTestSupport.closeAll();
        host.close();
        if (device != null) {
            device.stop();
        }
        BluetoothClient.getInstance(null).disconnect();
        backend.stop();
    }

    @Test
    public void chooseModeWashAndBill() throws Exception {
        KailuTestSupport.login(backend, "13800000010", 6);
        SDKUtils.getInstance().setAppSecret(backend.appSecret);
        DeviceInfo washer = new Gson().fromJson(backend.addDevice("00B7B2C3D4E5", 101, 6, 1, 3), DeviceInfo.class);
        Intent start = new Intent().putExtra("KEY_DEVICE_INFO", washer).putExtra("IS_BIND_ALREADY", true);
        ActivityController<WashingBtActivity> controller = KailuTestSupport.open(WashingBtActivity.class, start);
        Activity page = controller.get();
        device = KailuTestSupport.attachDevice(page, 3);

        // The idle washer sends the user to the modes; the chosen one is paid through the host.
        Intent selectIntent = KailuTestSupport.nextStarted(page);
        assertEquals(WashingSelectModelActivity.class.getName(), selectIntent.getComponent().getClassName());
        Activity select = KailuTestSupport.open(WashingSelectModelActivity.class, selectIntent).get();
        GridView grid = select.findViewById(R.id.washing_select_model_gridview);
        KailuTestSupport.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        select.findViewById(R.id.washing_bill_back_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent back = KailuTestSupport.nextStarted(select);
        assertEquals("ORDER-10", back.getStringExtra("TRADE_NO"));

        // The page (singleTask) takes the mode, the server the order, the device runs for the mode's time.
        controller.newIntent(back);
        KailuTestSupport.waitUntil(() -> device.status == 1, backend.calls);
        assertEquals(20, device.userId);
        TextView time = page.findViewById(R.id.washing_using_time_view);
        KailuTestSupport.waitUntil(() -> time.getText().toString().equals("00:30"));

        // At the end the device's record is uploaded and cleared, and the bill shows the order.
        Intent[] opened = new Intent[1];
        KailuTestSupport.waitRunning(() -> (opened[0] = shadowOf(page).getNextStartedActivity()) != null, backend.calls);
        assertEquals(WashingBillActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(0, device.status);
        Activity bill = KailuTestSupport.open(WashingBillActivity.class, opened[0]).get();
        KailuTestSupport.waitUntil(() -> "2.50元".equals(((TextView) bill.findViewById(R.id.washing_bill_order_actual_money_tv)).getText().toString()));
        assertEquals("快洗", ((TextView) bill.findViewById(R.id.washing_bill_model_tv)).getText().toString());
        assertEquals(2500, backend.usersByPhone.get("13800000010").get("accountMoney").getAsInt());
    }
}
