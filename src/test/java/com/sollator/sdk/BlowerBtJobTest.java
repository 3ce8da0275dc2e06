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
import com.sollator.sdk.ui.blower.BlowerBillActivity;
import com.sollator.sdk.ui.blower.BlowerBtActivity;
import com.sollator.sdk.ui.blower.BlowerSelectModelActivity;
import com.sollator.sdk.utils.SDKUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import bluetooth.BluetoothClient;

/** Jobs 5, 6 and 7 for a blower over Bluetooth: the mode chosen and paid, the device run for its time, the bill. */
@RunWith(RobolectricTestRunner.class)
public class BlowerBtJobTest {
    private KailuBackend backend;
    private KailuTestSupport.Host host;
    private KailuDevice device;

    @Before
    public void setUp() throws Exception {
        backend = new KailuBackend();
        backend.merchants.add("M1");
        backend.appSecret = "kailu-test-key16";
        backend.addUser("13800000013", 23, 3, 5000);
        backend.addMode(47, 3, "冷风", 800, 30);
        host = new KailuTestSupport.Host();
        host.orderId = "ORDER-13";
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
    public void chooseModeBlowAndBill() throws Exception {
        KailuTestSupport.login(backend, "13800000013", 7);
        SDKUtils.getInstance().setAppSecret(backend.appSecret);
        DeviceInfo blower = new Gson().fromJson(backend.addDevice("00C8B2C3D4E5", 131, 7, 1, 3), DeviceInfo.class);
        Intent start = new Intent().putExtra("KEY_DEVICE_INFO", blower).putExtra("IS_BIND_ALREADY", true);
        ActivityController<BlowerBtActivity> controller = KailuTestSupport.open(BlowerBtActivity.class, start);
        Activity page = controller.get();
        device = KailuTestSupport.attachDevice(page, 3);

        // The idle blower sends the user to the modes; the chosen one is paid through the host.
        Intent selectIntent = KailuTestSupport.nextStarted(page);
        assertEquals(BlowerSelectModelActivity.class.getName(), selectIntent.getComponent().getClassName());
        Activity select = KailuTestSupport.open(BlowerSelectModelActivity.class, selectIntent).get();
        GridView grid = select.findViewById(R.id.blower_select_model_gridview);
        KailuTestSupport.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        select.findViewById(R.id.blower_bill_back_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent back = KailuTestSupport.nextStarted(select);
        assertEquals("ORDER-13", back.getStringExtra("TRADE_NO"));

        // The page (singleTask) takes the mode, the server the order, the device runs for the mode's time.
        controller.newIntent(back);
        KailuTestSupport.waitUntil(() -> device.status == 1, backend.calls);
        assertEquals(23, device.userId);
        TextView time = page.findViewById(R.id.blower_using_time_view);
        KailuTestSupport.waitUntil(() -> time.getText().toString().equals("00:30"));

        // At the end the device's record is uploaded and cleared, and the bill shows the order.
        Intent[] opened = new Intent[1];
        KailuTestSupport.waitRunning(() -> (opened[0] = shadowOf(page).getNextStartedActivity()) != null, backend.calls);
        assertEquals(BlowerBillActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(0, device.status);
        Activity bill = KailuTestSupport.open(BlowerBillActivity.class, opened[0]).get();
        KailuTestSupport.waitUntil(() -> "0.80元".equals(((TextView) bill.findViewById(R.id.blower_bill_order_actual_money_tv)).getText().toString()));
        assertEquals("冷风", ((TextView) bill.findViewById(R.id.blower_bill_model_tv)).getText().toString());
        assertEquals(4200, backend.usersByPhone.get("13800000013").get("accountMoney").getAsInt());
    }
}
