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
import com.sollator.sdk.ui.drink.DrinkBillActivity;
import com.sollator.sdk.ui.drink.DrinkBtActivity;
import com.sollator.sdk.utils.SDKUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import bluetooth.BluetoothClient;

/** Jobs 6 and 7 for a drinking-water device over Bluetooth: connect, query, rate, start, stop, record upload, bill. */
@RunWith(RobolectricTestRunner.class)
public class DrinkBtJobTest {
    private KailuBackend backend;
    private KailuTestSupport.Host host;
    private KailuDevice device;

    @Before
    public void setUp() throws Exception {
        backend = new KailuBackend();
        backend.merchants.add("M1");
        backend.appSecret = "kailu-test-key16";
        backend.addUser("13800000006", 16, 3, 5000);
        host = new KailuTestSupport.Host();
        host.orderId = "ORDER-6";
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
    public void drinkOverBluetoothUntilTheBill() throws Exception {
        KailuTestSupport.login(backend, "13800000006", 5);
        SDKUtils.getInstance().setAppSecret(backend.appSecret);
        DeviceInfo drink = new Gson().fromJson(backend.addDevice("00D1D2D3D4D5", 61, 5, 1, 3), DeviceInfo.class);
        Activity page = KailuTestSupport.open(DrinkBtActivity.class, new Intent().putExtra("KEY_DEVICE_INFO", drink)).get();

        device = KailuTestSupport.attachDevice(page, 3);
        TextView price = page.findViewById(R.id.drink_using_permoney_tv);
        KailuTestSupport.waitUntil(() -> page.findViewById(R.id.drink_using_prepare_layout).getVisibility() == android.view.View.VISIBLE
                && price.getText().toString().equals("2.00元"));

        // Start: the host gives the order number, the server the rate data, the device starts.
        page.findViewById(R.id.drink_using_start_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        KailuTestSupport.waitUntil(() -> host.events.stream().anyMatch(e -> e instanceof KlToZxlTradeEvent && ((KlToZxlTradeEvent) e).getDeviceType() == 3));
        KailuTestSupport.waitUntil(() -> device.status == 1, backend.calls);
        assertEquals(16, device.userId);

        // Stop: the device records the use, the page uploads it, the server charges and the device clears it.
        page.findViewById(R.id.drink_using_using_iv).performClick();
        Intent bill = KailuTestSupport.nextStarted(page);
        assertEquals(DrinkBillActivity.class.getName(), bill.getComponent().getClassName());
        assertEquals(0, device.status);
        assertEquals(5000 - 300, backend.usersByPhone.get("13800000006").get("accountMoney").getAsInt());
        Activity billPage = KailuTestSupport.open(DrinkBillActivity.class, bill).get();
        assertEquals("0.30元", ((TextView) billPage.findViewById(R.id.drink_bill_order_actual_money_tv)).getText().toString());
    }
}
