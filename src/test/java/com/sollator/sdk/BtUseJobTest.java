/*
 * Parameterized Robolectric test that drives a drinking-water device and a shower through a
 * pay-per-use Bluetooth job against a fake KailuBackend, a test Host and a simulated KailuDevice.
 * setUp gives the backend a merchant, a secret and one user with a balance of 5000, and makes the
 * host answer orders with "ORDER-" plus the user id. openReadyPage logs in, opens the device page,
 * attaches the device and waits until the page shows it ready at 2.00元, and both tests start from
 * that state. One test runs start, stop, charge and bill; the other pairs an unrelated headset
 * first and checks that the page's link and the start still work. tearDown releases the device,
 * the shared BluetoothClient and the backend in the same order for both kinds.
 */
package com.sollator.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sollator.sdk.databean.DeviceInfo;
import com.sollator.sdk.ui.bath.BathBillActivity;
import com.sollator.sdk.ui.bath.BathBtActivity;
import com.sollator.sdk.ui.drink.DrinkBillActivity;
import com.sollator.sdk.ui.drink.DrinkBtActivity;
import com.sollator.sdk.utils.SDKUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import bluetooth.BluetoothClient;

/**
 * Jobs 6 and 7 for a drinking-water device and a shower (the page written from its siblings) over Bluetooth: connect,
 * query, rate, start, stop, record upload, bill.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class BtUseJobTest {
    /** One device kind: its pages, the prefix of their view ids, the user and device the backend holds. */
    static final class Kind {
        /**
         * views is the prefix of the view id names looked up on the pages, and mac is the device
         * address given to the backend.
         */
        final String name, views, phone, mac;
        /**
         * tradeType is the deviceType the host is expected to receive with the trade request, and
         * it differs from type: 3 for drink (type 5) and 0 for shower (type 4).
         */
        final int user, type, device, tradeType;
        final Class<? extends Activity> page, bill;

        Kind(String name, String views, Class<? extends Activity> page, Class<? extends Activity> bill,
             String phone, int user, int type, String mac, int device, int tradeType) {
            this.name = name;
            this.views = views;
            this.page = page;
            this.bill = bill;
            this.phone = phone;
            this.user = user;
            this.type = type;
            this.mac = mac;
            this.device = device;
            this.tradeType = tradeType;
        }

        @Override
        public String toString() {
            // The Parameters name pattern "{0}" prints this name, so the runs are labelled drink
            // and shower.
            return name;
        }
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> kinds() {
        // Each test in the class runs once for each of these two kinds.
        return Arrays.asList(
                new Object[]{new Kind("drink", "drink", DrinkBtActivity.class, DrinkBillActivity.class, "13800000006", 16, 5, "00D1D2D3D4D5", 61, 3)},
                new Object[]{new Kind("shower", "bath", BathBtActivity.class, BathBillActivity.class, "13800000008", 18, 4, "00F1F2F3F4F5", 81, 0)});
    }

    private final Kind kind;
    private KailuBackend backend;
    private KailuTestSupport.Host host;
    private KailuDevice device;

    public BtUseJobTest(Kind kind) {
        this.kind = kind;
    }

    @Before
    public void setUp() throws Exception {
        backend = new KailuBackend();
        backend.merchants.add("M1");
        backend.appSecret = "kailu-test-key16";
        // 5000 is the starting balance that the charge of 500 is checked against.
        backend.addUser(kind.phone, kind.user, 3, 5000);
        // The host hands out "ORDER-" plus the user id as the order number for the trade request.
        host = new KailuTestSupport.Host().orders("ORDER-" + kind.user);
        KailuTestSupport.grantBluetooth();
        // The default adapter is switched on in the shadow before any page opens.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        KailuTestSupport.closeAll();
        // device stays null if a test failed before openReadyPage attached one.
        if (device != null) {
            device.stop();
        }
        // The client is a shared instance, so it is disconnected here or its link would carry over
        // into the next run.
        BluetoothClient.getInstance(null).disconnect();
        backend.stop();
    }

    @Test
    public void useOverBluetoothUntilTheBill() throws Exception {
        Activity page = openReadyPage();

        // Start: Dart gives the order number, the server the rate data, the device starts.
        KailuTestSupport.view(page, kind.views + "_using_start_btn").performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // For the drink kind this waits for the call "kailuRequsetTrade {deviceType=3}", and for
        // the shower kind for deviceType=0.
        KailuTestSupport.waitUntil(() -> host.called("kailuRequsetTrade {deviceType=" + kind.tradeType + "}"));
        // The device is expected to be started for this page's user.
        KailuTestSupport.waitUntil(() -> device.status == 1, backend.calls);
        assertEquals(kind.user, device.userId);

        // Stop: the device records the use, the page uploads it, the server charges and the device clears it.
        KailuTestSupport.view(page, kind.views + "_using_using_iv").performClick();
        // The stop leads straight to the bill page, which is checked to be this kind's bill
        // activity.
        Intent bill = KailuTestSupport.nextStarted(page);
        assertEquals(kind.bill.getName(), bill.getComponent().getClassName());
        // Status 0 shows the device has stopped and cleared its record.
        assertEquals(0, device.status);
        // One use is expected to cost 500, leaving 5000 - 500 = 4500.
        assertEquals(5000 - 500, backend.usersByPhone.get(kind.phone).get("accountMoney").getAsInt());
        Activity billPage = KailuTestSupport.open(kind.bill, bill).get();
        // The bill's amount text must match that charge of 500.
        assertEquals("0.50元", KailuTestSupport.<TextView>view(billPage, kind.views + "_bill_order_actual_money_tv").getText().toString());
    }

    @Test
    public void aHeadsetPairedMeanwhileLeavesThePageLinkedToItsDevice() throws Exception {
        Activity page = openReadyPage();

        // The user pairs a headset while the page is open; the page's link stays with its device, which still starts.
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");
        // The headset is marked as bonded before the broadcast so receivers see it as a finished
        // pairing.
        shadowOf(headset).setBondState(BluetoothDevice.BOND_BONDED);
        // The broadcast names the headset, not the page's device, so the page must ignore it for
        // its own link.
        page.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        // Idling the main looper delivers the broadcast before the state is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The test expects the shared client to report state 2 after the broadcast.
        assertEquals(2, BluetoothClient.getInstance(page).getState());

        KailuTestSupport.view(page, kind.views + "_using_start_btn").performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The device must still start through the same link after the headset event.
        KailuTestSupport.waitUntil(() -> device.status == 1, backend.calls);
    }

    /** Logs in, opens the page on a device in reach and waits until it shows the device ready at 2.00元. */
    private Activity openReadyPage() throws Exception {
        // Logs the user in through the host against the backend before the page needs a session.
        host.login(backend, kind.phone, kind.type);
        // The SDK gets the same secret the backend was given in setUp.
        SDKUtils.getInstance().setAppSecret(backend.appSecret);
        // The backend returns the new device as JSON, which is turned into the DeviceInfo the page
        // expects as an extra.
        DeviceInfo info = new Gson().fromJson(backend.addDevice(kind.mac, kind.device, kind.type, 1, 3), DeviceInfo.class);
        final Activity page = KailuTestSupport.open(kind.page, new Intent().putExtra("KEY_DEVICE_INFO", info)).get();

        // The device is attached after the page opens, so the page finds it within reach once it
        // begins looking.
        device = KailuTestSupport.attachDevice(page, 3);
        TextView price = KailuTestSupport.view(page, kind.views + "_using_permoney_tv");
        // The page counts as ready only when the prepare layout is visible and the price text
        // reads 2.00元, and the test waits for both.
        KailuTestSupport.waitUntil(() -> KailuTestSupport.view(page, kind.views + "_using_prepare_layout").getVisibility() == View.VISIBLE
                && price.getText().toString().equals("2.00元"));
        return page;
    }
}
