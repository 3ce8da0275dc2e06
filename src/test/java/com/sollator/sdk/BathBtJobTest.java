package com.sollator.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sollator.sdk.databean.DeviceInfo;
import com.sollator.sdk.databean.KlToZxlTradeEvent;
import com.sollator.sdk.ui.bath.BathBillActivity;
import com.sollator.sdk.ui.bath.BathBtActivity;
import com.sollator.sdk.utils.SDKUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import bluetooth.BluetoothClient;

/** Jobs 6 and 7 for a shower over Bluetooth (the page written from its siblings): connect, rate, start, stop, upload, bill. */
@RunWith(RobolectricTestRunner.class)
public class BathBtJobTest {
    private KailuBackend backend;
    private KailuTestSupport.Host host;
    private KailuDevice device;

    @Before
    public void setUp() throws Exception {
        backend = new KailuBackend();
        backend.merchants.add("M1");
        backend.appSecret = "kailu-test-key16";
        backend.addUser("13800000008", 18, 3, 5000);
        host = new KailuTestSupport.Host();
        host.orderId = "ORDER-8";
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
    public void showerOverBluetoothUntilTheBill() throws Exception {
        KailuTestSupport.login(backend, "13800000008", 4);
        SDKUtils.getInstance().setAppSecret(backend.appSecret);
        DeviceInfo shower = new Gson().fromJson(backend.addDevice("00F1F2F3F4F5", 81, 4, 1, 3), DeviceInfo.class);
        Activity page = KailuTestSupport.open(BathBtActivity.class, new Intent().putExtra("KEY_DEVICE_INFO", shower)).get();

        device = KailuTestSupport.attachDevice(page, 3);
        TextView price = page.findViewById(R.id.bath_using_permoney_tv);
        KailuTestSupport.waitUntil(() -> page.findViewById(R.id.bath_using_prepare_layout).getVisibility() == android.view.View.VISIBLE
                && price.getText().toString().equals("2.00元"));

        // Start: the host gives the order number, the server the rate data, the device starts.
        page.findViewById(R.id.bath_using_start_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        KailuTestSupport.waitUntil(() -> host.events.stream().anyMatch(e -> e instanceof KlToZxlTradeEvent && ((KlToZxlTradeEvent) e).getDeviceType() == 0));
        KailuTestSupport.waitUntil(() -> device.status == 1, backend.calls);
        assertEquals(18, device.userId);

        // Stop: the device records the use, the page uploads it, the server charges and the device clears it.
        page.findViewById(R.id.bath_using_using_iv).performClick();
        Intent bill = KailuTestSupport.nextStarted(page);
        assertEquals(BathBillActivity.class.getName(), bill.getComponent().getClassName());
        assertEquals(0, device.status);
        assertEquals(5000 - 300, backend.usersByPhone.get("13800000008").get("accountMoney").getAsInt());
        Activity billPage = KailuTestSupport.open(BathBillActivity.class, bill).get();
        assertEquals("0.30元", ((TextView) billPage.findViewById(R.id.bath_bill_order_actual_money_tv)).getText().toString());
    }
}
