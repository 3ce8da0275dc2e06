/*
 * Parameterized Robolectric test that runs a washer and a blower through a paid Bluetooth job
 * against a fake KailuBackend, a test Host and a simulated KailuDevice. setUp gives the backend a
 * merchant, a secret, one user with a balance of 5000 and one mode, and makes the host answer
 * orders with "ORDER-" plus the user id. runToTheBill logs in, opens the device page, picks the
 * only mode, confirms payment, hands the result back to the page with newIntent, waits for the
 * device to run and finish, then checks the bill page and the new balance. tearDown closes the
 * pages, stops the device if one was attached, disconnects the shared BluetoothClient and stops
 * the backend, so the next kind starts without a link or a running server.
 */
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
import com.sollator.sdk.ui.wash.WashingBillActivity;
import com.sollator.sdk.ui.wash.WashingBtActivity;
import com.sollator.sdk.ui.wash.WashingSelectModelActivity;
import com.sollator.sdk.utils.SDKUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import bluetooth.BluetoothClient;

/** Jobs 5, 6 and 7 for a washer and a blower over Bluetooth: the mode chosen and paid, the device run for its time, the bill. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class BtModeJobTest {
    /** One device kind: its pages, the prefix of their view ids, and the user, mode and device the backend holds. */
    static final class Kind {
        /**
         * views is the prefix of the view id names looked up on the pages, money is the text the
         * bill page is expected to show, and mac is the device address given to the backend.
         */
        final String name, views, phone, mode, mac, money;
        /**
         * balanceAfter is the 5000 starting balance minus price: 5000 - 2500 = 2500 for the washer
         * and 5000 - 800 = 4200 for the blower.
         */
        final int user, type, smallType, modeId, price, device, balanceAfter;
        final Class<? extends Activity> page, select, bill;

        Kind(String name, String views, Class<? extends Activity> page, Class<? extends Activity> select, Class<? extends Activity> bill,
             String phone, int user, int type, int smallType, int modeId, String mode, int price, String mac, int device, String money, int balanceAfter) {
            this.name = name;
            this.views = views;
            this.page = page;
            this.select = select;
            this.bill = bill;
            this.phone = phone;
            this.user = user;
            this.type = type;
            this.smallType = smallType;
            this.modeId = modeId;
            this.mode = mode;
            this.price = price;
            this.mac = mac;
            this.device = device;
            this.money = money;
            this.balanceAfter = balanceAfter;
        }

        @Override
        public String toString() {
            // The Parameters name pattern "{0}" prints this name, so the runs are labelled washer
            // and blower.
            return name;
        }
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> kinds() {
        // Each test in the class runs once for each of these two kinds.
        return Arrays.asList(
                new Object[]{new Kind("washer", "washing", WashingBtActivity.class, WashingSelectModelActivity.class, WashingBillActivity.class,
                        "13800000010", 20, 6, 46, 2, "快洗", 2500, "00B7B2C3D4E5", 101, "2.50元", 2500)},
                new Object[]{new Kind("blower", "blower", BlowerBtActivity.class, BlowerSelectModelActivity.class, BlowerBillActivity.class,
                        "13800000013", 23, 7, 47, 3, "冷风", 800, "00C8B2C3D4E5", 131, "0.80元", 4200)});
    }

    private final Kind kind;
    private KailuBackend backend;
    private KailuTestSupport.Host host;
    private KailuDevice device;

    public BtModeJobTest(Kind kind) {
        this.kind = kind;
    }

    @Before
    public void setUp() throws Exception {
        backend = new KailuBackend();
        backend.merchants.add("M1");
        backend.appSecret = "kailu-test-key16";
        // The 5000 here is the balance that balanceAfter is computed from.
        backend.addUser(kind.phone, kind.user, 3, 5000);
        // This is the only mode for the small type, so the select grid is expected to hold exactly
        // one item, and the 30 matches the 00:30 the page's timer is later expected to show.
        backend.addMode(kind.smallType, kind.modeId, kind.mode, kind.price, 30);
        // The order number the host gives is checked later as the TRADE_NO extra returned from the
        // select page.
        host = new KailuTestSupport.Host().orders("ORDER-" + kind.user);
        KailuTestSupport.grantBluetooth();
        // The default adapter is switched on in the shadow before any page opens.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        KailuTestSupport.closeAll();
        // device stays null if a test failed before a device was attached.
        if (device != null) {
            device.stop();
        }
        // The client is a shared instance, so it is disconnected here or its link would carry over
        // into the next run.
        BluetoothClient.getInstance(null).disconnect();
        backend.stop();
    }

    @Test
    public void chooseModeRunAndBill() throws Exception {
        runToTheBill();
    }

    /** An upload answered with an error page counts as a failed one: the device is queried and its record sent again. */
    @Test
    public void uploadAnsweredWithAnErrorPageIsSentAgain() throws Exception {
        // The backend answers the first upload with an error page, and the job must still reach
        // the bill, so the upload has to be sent a second time.
        backend.errorPageOnce.add("order/upload/dataSign");
        runToTheBill();
        assertEquals(2, java.util.Collections.frequency(backend.calls, "order/upload/dataSign"));
    }

    private void runToTheBill() throws Exception {
        host.login(backend, kind.phone, kind.type);
        // The SDK gets the same secret the backend was given in setUp.
        SDKUtils.getInstance().setAppSecret(backend.appSecret);
        // The backend returns the new device as JSON, which is turned into the DeviceInfo the page
        // expects as an extra.
        DeviceInfo info = new Gson().fromJson(backend.addDevice(kind.mac, kind.device, kind.type, 1, 3), DeviceInfo.class);
        Intent start = new Intent().putExtra("KEY_DEVICE_INFO", info).putExtra("IS_BIND_ALREADY", true);
        // The controller is kept because the select page's result is later delivered to this same
        // page instance with newIntent.
        ActivityController<? extends Activity> controller = KailuTestSupport.open(kind.page, start);
        Activity page = controller.get();
        device = KailuTestSupport.attachDevice(page, 3);

        // The idle device sends the user to the modes; the chosen one is paid with Dart's order number.
        Intent selectIntent = KailuTestSupport.nextStarted(page);
        assertEquals(kind.select.getName(), selectIntent.getComponent().getClassName());
        Activity select = KailuTestSupport.open(kind.select, selectIntent).get();
        GridView grid = KailuTestSupport.view(select, kind.views + "_select_model_gridview");
        // The mode list loads in the background, so the test waits until the adapter exists and
        // holds the one mode from setUp.
        KailuTestSupport.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        KailuTestSupport.view(select, kind.views + "_bill_back_btn").performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the confirmation the select page starts the next intent, which carries the order
        // number back.
        Intent back = KailuTestSupport.nextStarted(select);
        assertEquals("ORDER-" + kind.user, back.getStringExtra("TRADE_NO"));

        // The page (singleTask) takes the mode, the server the order, the device runs for the mode's time.
        controller.newIntent(back);
        // Waits until the simulated device has been started, then checks it was started for this
        // user.
        KailuTestSupport.waitUntil(() -> device.status == 1, backend.calls);
        assertEquals(kind.user, device.userId);
        TextView time = KailuTestSupport.view(page, kind.views + "_using_time_view");
        // The timer must show the mode's full time of 30 as 00:30.
        KailuTestSupport.waitUntil(() -> time.getText().toString().equals("00:30"));

        // At the end the device's record is uploaded and cleared, and the bill shows the order.
        Intent[] opened = new Intent[1];
        // A one-element array lets the lambda keep the started intent, since a captured local
        // cannot be assigned.
        KailuTestSupport.waitRunning(() -> (opened[0] = shadowOf(page).getNextStartedActivity()) != null, backend.calls);
        assertEquals(kind.bill.getName(), opened[0].getComponent().getClassName());
        // By the time the bill opens, the device is expected to be back at status 0 with its
        // record cleared.
        assertEquals(0, device.status);
        Activity bill = KailuTestSupport.open(kind.bill, opened[0]).get();
        // The amount is filled in after the bill page opens, so the test waits for the text
        // instead of reading it once.
        KailuTestSupport.waitUntil(() -> kind.money.equals(KailuTestSupport.<TextView>view(bill, kind.views + "_bill_order_actual_money_tv").getText().toString()));
        assertEquals(kind.mode, KailuTestSupport.<TextView>view(bill, kind.views + "_bill_model_tv").getText().toString());
        // The backend must have taken the mode's price from the user: 2500 is left for the washer
        // and 4200 for the blower.
        assertEquals(kind.balanceAfter, backend.usersByPhone.get(kind.phone).get("accountMoney").getAsInt());
    }
}
