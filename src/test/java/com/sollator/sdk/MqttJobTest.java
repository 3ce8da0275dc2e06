/*
 * Runs the shower page with its results carried over MQTT by a broker on loopback. setUp picks a
 * free port, starts the broker there and lets the backend publish through it. It also binds the
 * SDK's MQTT service, logs in, and points the SDK at the broker. The test waits for the prepaid
 * amount and for the page's three per-phone subscriptions, then starts and closes a shower. It
 * requires the bill page to open without the backend ever seeing either polling query.
 */
package com.sollator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sollator.sdk.databean.DeviceInfo;
import com.sollator.sdk.mqtt.MQTTService;
import com.sollator.sdk.ui.bath.BathBillActivity;
import com.sollator.sdk.ui.bath.BathNetActivity;
import com.sollator.sdk.utils.SDKUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.util.Arrays;

/** Job 11: the shower page hears the start, the close and the bill over MQTT (a served broker on loopback). */
@RunWith(RobolectricTestRunner.class)
public class MqttJobTest {
    private KailuBackend backend;
    private KailuTestSupport.Host host;
    private KailuBroker broker;
    private MQTTService service;

    @Before
    public void setUp() throws Exception {
        int port;
        // A port is taken from ServerSocket(0) and released at once, so the broker can bind to a
        // port that was free.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        broker = new KailuBroker(port);
        backend = new KailuBackend();
        // Everything the backend publishes goes straight to the broker, which delivers it to the
        // page's subscribed client.
        backend.mqtt = broker::publish;
        backend.merchants.add("M1");
        backend.addUser("13800000007", 17, 3, 12340);
        host = new KailuTestSupport.Host().orders("ORDER-7");
        service = KailuTestSupport.mqttService();
        host.login(backend, "13800000007", 4);
        SDKUtils.getInstance().setMqttUrl("tcp://127.0.0.1:" + port);
    }

    @After
    public void tearDown() {
        KailuTestSupport.closeAll();
        // The SDK's MQTT client is disconnected before the broker stops, so it does not keep a
        // link to a closed broker.
        service.disconnectClient();
        broker.stop();
        backend.stop();
    }

    @Test
    public void startCloseAndBillArriveOverMqtt() {
        DeviceInfo shower = new Gson().fromJson(backend.addDevice("00E1E2E3E4E5", 71, 4, 4, 3), DeviceInfo.class);
        Activity net = KailuTestSupport.open(BathNetActivity.class, new Intent().putExtra("KEY_DEVICE_INFO", shower)).get();
        KailuTestSupport.waitUntil(() -> "2.00元".equals(((TextView) net.findViewById(R.id.bath_using_permoney_tv)).getText().toString()));
        // The page's client subscribes to its three topics before the first order.
        KailuTestSupport.waitUntil(() -> broker.subscribed.containsAll(Arrays.asList(
                "downRate_13800000007", "shutdownOrder_13800000007", "uploadData_13800000007")), broker.subscribed);

        net.findViewById(R.id.bath_using_start_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // This is plain waitUntil, not waitRunning, so the page's clock is never advanced. Any
        // start it shows cannot come from a timed poll.
        KailuTestSupport.waitUntil(() -> net.findViewById(R.id.bath_using_starting_layout).getVisibility() == View.VISIBLE, backend.calls);
        net.findViewById(R.id.bath_using_using_iv).performClick();
        // nextStarted also only idles the looper, so the bill page has to be opened by the close
        // message.
        Intent bill = KailuTestSupport.nextStarted(net);

        assertEquals(BathBillActivity.class.getName(), bill.getComponent().getClassName());
        // No polling was needed: every result came over MQTT.
        assertFalse(backend.calls.contains("order/query/downRateRst"));
        assertFalse(backend.calls.contains("order/query/consume/info"));
    }
}
