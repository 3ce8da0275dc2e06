/*
 * Robolectric tests that drive the device search page against a local KailuBackend. setUp seeds a
 * merchant and a user, grants Bluetooth and coarse location, and enables the shadowed adapter and
 * GPS provider. Each test logs in and registers a device, then opens SearchDeviceActivity and
 * dismisses its opening dialog. It then feeds LE scan results through advertise and clicks the
 * single list row. The first test follows lookup, project binding, the connect page and the kept
 * device; the second shows a device found with the user's project already set leading to
 * DrinkNetActivity. tearDown closes activities, drops any Bluetooth link and stops the backend.
 */
package com.sollator.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.widget.ListView;

import com.sollator.sdk.databean.DeviceInfo;
import com.sollator.sdk.ui.drink.DrinkNetActivity;
import com.sollator.sdk.ui.search.DeviceBtConnectActivity;
import com.sollator.sdk.ui.search.SearchDeviceActivity;
import com.sollator.sdk.utils.DeviceInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import bluetooth.BluetoothClient;

/** Job 8: a Bluetooth scan finds a Kailu device, the server knows it, the user joins its project, connects and keeps it. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {
    /**
     * Built fresh for each test; its calls list records the endpoints the app hit, which the tests
     * count and wait on.
     */
    private KailuBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = new KailuBackend();
        backend.merchants.add("M1");
        backend.addUser("13800000005", 15, 0, 5000);
        // Bluetooth and coarse location are granted before the enabled states below, so the search
        // page starts with both permissions and a live adapter and GPS provider.
        KailuTestSupport.grantBluetooth();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        KailuTestSupport.closeAll();
        // BluetoothClient is reached through a static getInstance, so a link left by the connect
        // page would outlive the test unless dropped here.
        BluetoothClient.getInstance(null).disconnect();
        backend.stop();
    }

    @Test
    public void scanLookUpBindProjectAndConnect() {
        // The same 4 is passed as the capture_type extra when the search page opens.
        new KailuTestSupport.Host().login(backend, "13800000005", 4);
        // The server lists the MAC with a 00 prefix; its 3 matches the projectId the user is
        // expected to hold once the bind step has run.
        backend.addDevice("00A1B2C3D4E5", 51, 4, 1, 3).addProperty("PrjName", "校区3");
        Activity search = KailuTestSupport.open(SearchDeviceActivity.class, new Intent().putExtra("capture_type", 4)).get();
        // Dismisses the dialog the page shows on opening, through its second button.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();

        // A device advertising as SOLLATOR…, its LE MAC prefix C0 listed by the server as 00.
        ListView list = advertise(search, "C0:A1:B2:C3:D4:E5", "SOLLATOR-51");
        // Two devices advertised but exactly one byMac query was made, so the headset never
        // reached the server.
        assertEquals(1, backend.calls.stream().filter("device/query/byMac"::equals).count());

        // The user has no project yet: picking the device binds its project, then the connect page opens.
        list.getAdapter().getView(0, null, list).performClick();
        // The bind dialog appears only after the click's asynchronous work, so the test polls for
        // it before confirming with button2.
        KailuTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        Intent connect = KailuTestSupport.nextStarted(search);
        assertEquals(DeviceBtConnectActivity.class.getName(), connect.getComponent().getClassName());
        DeviceInfo picked = (DeviceInfo) connect.getSerializableExtra("KEY_DEVICE_INFO");
        // The picked device keeps the advertised C0 MAC with the colons removed, while the server
        // record uses 00.
        assertEquals("C0A1B2C3D4E5", picked.realMac);
        assertEquals(3, backend.usersByPhone.get("13800000005").get("projectId").getAsInt());

        // The connect page links to the device and keeps it as the user's shower.
        Activity connecting = KailuTestSupport.open(DeviceBtConnectActivity.class, connect).get();
        KailuTestSupport.waitUntil(connecting::isFinishing);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        // What is kept under adminInfo is the server's MAC, 00A1B2C3D4E5, not the advertised C0
        // form.
        assertEquals("00A1B2C3D4E5", DeviceInfoManager.getBindBatheDeviceInfo(prefs).devMac);
    }

    @Test
    public void aNetworkWaterDeviceFoundOpensTheWaterPage() {
        // The user already holds project 3, the device's project, so no bind dialog comes between
        // the click and the next page.
        backend.usersByPhone.get("13800000005").addProperty("projectId", 3);
        new KailuTestSupport.Host().login(backend, "13800000005", 5);
        backend.addDevice("00B1B2C3D4E5", 52, 5, 4, 3);
        Activity search = KailuTestSupport.open(SearchDeviceActivity.class, new Intent().putExtra("capture_type", 5)).get();
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        ListView list = advertise(search, "C0:B1:B2:C3:D4:E5", "SOLLATOR-52");

        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(DrinkNetActivity.class.getName(), KailuTestSupport.nextStarted(search).getComponent().getClassName());
    }

    /** A Kailu device and a headset advertise to the page's LE scan; the list once the server has named the device. */
    private ListView advertise(Activity search, String mac, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        BluetoothDevice other = adapter.getRemoteDevice("11:22:33:44:55:66");
        shadowOf(other).setName("Headset");
        // Every registered LE callback gets the headset first and the device second; the list must
        // end with one row, so the headset is filtered out.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(other, -50, new byte[0]);
            callback.onLeScan(device, -60, new byte[0]);
        }
        // Rows arrive only after the server names the device, so the method waits for a count of
        // exactly one before handing the list back.
        ListView list = search.findViewById(R.id.search_device_list_lv);
        KailuTestSupport.waitUntil(() -> list.getAdapter().getCount() == 1, backend.calls);
        return list;
    }
}
