package com.sollator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sollator.sdk.databean.DeviceInfo;
import com.sollator.sdk.databean.KlToZxlEvent;
import com.sollator.sdk.ui.MainUseActivity;
import com.sollator.sdk.ui.bath.BathBindActivity;
import com.sollator.sdk.ui.search.CaptureActivity;
import com.sollator.sdk.ui.search.SearchDeviceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import he.KailuPushHelper;

/** Job 1 (login from the host's entry) and job 2 (the page shown when no device is bound). */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    private KailuBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = new KailuBackend();
        backend.merchants.add("M1");
        backend.addUser("13800000001", 11, 3, 12340);
    }

    @After
    public void tearDown() {
        KailuTestSupport.closeAll();
        backend.stop();
    }

    @Test
    public void loginSavesTheUserAndOpensTheMainPageWhenNoDeviceIsBound() {
        Intent opened = KailuTestSupport.login(backend, "13800000001", 4);

        assertEquals(MainUseActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(4, opened.getIntExtra("DEVICE_TYPE", 0));
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        assertEquals("13800000001", prefs.getString("user_phone_num", null));
        assertTrue(prefs.getString("user_info", "").contains("\"accountId\":11"));

        // The main page: balance, then recharge asks the host, search and scan open their pages.
        KailuTestSupport.Host host = new KailuTestSupport.Host();
        Activity main = KailuTestSupport.open(MainUseActivity.class, opened).get();
        assertEquals("当前账户余额：12.34元", ((TextView) main.findViewById(R.id.main_using_money_tv)).getText().toString());
        main.findViewById(R.id.main_using_recharge_btn).performClick();
        KlToZxlEvent recharge = (KlToZxlEvent) host.events.get(host.events.size() - 1);
        assertEquals(1, recharge.getIsPayEnough());
        assertEquals(0, recharge.getDeviceType());
        host.close();
        main.findViewById(R.id.main_search_layout).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchDeviceActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(4, search.getIntExtra("capture_type", 0));
        main.findViewById(R.id.main_scan_layout).performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginOpensTheBindPageOfTheStoredDevice() {
        KailuTestSupport.login(backend, "13800000001", 4);
        Context app = RuntimeEnvironment.getApplication();
        DeviceInfo device = new Gson().fromJson(backend.addDevice("00A1B2C3D4E5", 7, 4, 4, 3), DeviceInfo.class);
        com.sollator.sdk.utils.DeviceInfoManager.updateCacheDeviceInfo(app, device);

        Intent opened = KailuTestSupport.login(backend, "13800000001", 4);

        assertEquals(BathBindActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("00A1B2C3D4E5", ((DeviceInfo) opened.getSerializableExtra("KEY_DEVICE_INFO")).devMac);
    }

    @Test
    public void aRefusedLoginShowsTheServersMessageAndOpensNothing() {
        KailuPushHelper.setConfig(backend.baseUrl(), "智校乐");
        Activity host = KailuTestSupport.open(Activity.class, new Intent()).get();
        KailuPushHelper.pushToComponent(host, "13900000000", "M1", 4);
        KailuTestSupport.waitUntil(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
