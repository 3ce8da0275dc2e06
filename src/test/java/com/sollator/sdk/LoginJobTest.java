/*
 * Logs in over the kailu channel against a local backend. One test logs in first, caches a stored
 * device locally with DeviceInfoManager, then logs in again with the same phone and type. It
 * expects the SDK to open the bath bind page for the cached device's MAC. The other test pushes a
 * phone the backend has no user for, and expects the server's message as a toast and no started
 * page.
 */
package com.sollator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.sollator.sdk.databean.DeviceInfo;
import com.sollator.sdk.ui.bath.BathBindActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 1, login from the kailu channel (the main page it opens is ShellJobsTest's): a stored device, a refusal. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    private KailuBackend backend;
    private KailuTestSupport.Host host;

    @Before
    public void setUp() throws Exception {
        backend = new KailuBackend();
        backend.merchants.add("M1");
        backend.addUser("13800000001", 11, 3, 12340);
        host = new KailuTestSupport.Host();
    }

    @After
    public void tearDown() {
        KailuTestSupport.closeAll();
        // The backend is stopped after every test so that the next setUp can start a fresh one.
        backend.stop();
    }

    @Test
    public void loginOpensTheBindPageOfTheStoredDevice() {
        host.login(backend, "13800000001", 4);
        Context app = RuntimeEnvironment.getApplication();
        // addDevice returns the backend's JSON record, which Gson turns into the DeviceInfo that
        // gets cached.
        DeviceInfo device = new Gson().fromJson(backend.addDevice("00A1B2C3D4E5", 7, 4, 4, 3), DeviceInfo.class);
        com.sollator.sdk.utils.DeviceInfoManager.updateCacheDeviceInfo(app, device);

        // This second login, unlike the first, finds a cached device and so yields the bind page.
        Intent opened = host.login(backend, "13800000001", 4);

        assertEquals(BathBindActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("00A1B2C3D4E5", ((DeviceInfo) opened.getSerializableExtra("KEY_DEVICE_INFO")).devMac);
    }

    @Test
    public void aRefusedLoginShowsTheServersMessageAndOpensNothing() {
        host.push(backend, "13900000000", 4);
        // Waiting for the toast ensures the server's answer was handled before the check that no
        // page was started.
        KailuTestSupport.waitUntil(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(host.main).getNextStartedActivity());
    }
}
