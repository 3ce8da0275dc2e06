/*
 * Drives the scan-to-device path from a camera frame to the washer page. After a type-6 login, a
 * device is added on the backend under a MAC, and the capture page is opened. The test dismisses
 * the page's first dialog and reads the Camera that the ScannerView holds by reflection. It then
 * feeds that camera a frame carrying a barcode URL that ends in that MAC. The test expects the
 * washer network page for device 41, a byMac lookup on the backend and the capture page finishing.
 */
package com.sollator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.sollator.jxing.ScannerView;
import com.sollator.sdk.databean.DeviceInfo;
import com.sollator.sdk.ui.search.CaptureActivity;
import com.sollator.sdk.ui.wash.WashingNetActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Job 9: a Haier device QR code seen by the camera, the device looked up, its page opened. */
@RunWith(RobolectricTestRunner.class)
public class CaptureJobTest {
    private KailuBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = new KailuBackend();
        backend.merchants.add("M1");
        backend.addUser("13800000004", 14, 3, 5000);
        // grantBluetooth's grant includes CAMERA along with the Bluetooth and location
        // permissions.
        KailuTestSupport.grantBluetooth();
    }

    @After
    public void tearDown() {
        KailuTestSupport.closeAll();
        backend.stop();
    }

    @Test
    public void haierCodeOpensTheWasherPage() throws Exception {
        new KailuTestSupport.Host().login(backend, "13800000004", 6);
        // Its MAC is the one at the end of the scanned URL below, and 41 is the DevID checked on
        // the opened page.
        backend.addDevice("00C1C2C3D4E5", 41, 6, 4, 3);
        Activity capture = KailuTestSupport.open(CaptureActivity.class, new Intent().putExtra("capture_type", 6)).get();
        // The camera explanation, then the scanner.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();

        // The camera field is read by reflection, because the shadow's preview callback can only
        // be driven through the Camera object itself.
        Field f = ScannerView.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(capture.findViewById(R.id.capture_preview));
        shadowOf(camera).invokePreviewCallback(CameraScene.frame(camera, "https://bcw.haier.net/barCode/00C1C2C3D4E5"));

        // nextStarted idles the main looper every 10 ms, for up to 30 seconds, until the capture
        // page has started something.
        Intent opened = KailuTestSupport.nextStarted(capture);
        assertEquals(WashingNetActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(41, ((DeviceInfo) opened.getSerializableExtra("KEY_DEVICE_INFO")).DevID);
        assertTrue(backend.calls.contains("device/query/byMac"));
        assertTrue(capture.isFinishing());
    }
}
