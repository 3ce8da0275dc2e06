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
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import io.moquette.broker.Server;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

/** Job 11: the shower page hears the start, the close and the bill over MQTT (a served broker on loopback). */
@RunWith(RobolectricTestRunner.class)
public class MqttJobTest {
    private KailuBackend backend;
    private KailuTestSupport.Host host;
    private Server broker;
    private MQTTService service;
    private final List<String> subscribed = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", String.valueOf(port));
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        config.setProperty("websocket_port", "disabled");
        broker = new Server();
        broker.startServer(config);
        broker.addInterceptHandler(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "subscriptions";
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage msg) {
                subscribed.add(msg.getTopicFilter());
            }
        });
        backend = new KailuBackend();
        backend.mqtt = (topic, json) -> broker.internalPublish(MqttMessageBuilders.publish().topicName(topic)
                .qos(MqttQoS.AT_MOST_ONCE).retained(false)
                .payload(Unpooled.copiedBuffer(json, StandardCharsets.UTF_8)).build(), "kailu-backend");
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
        service.disconnectClient();
        broker.stopServer();
        backend.stop();
    }

    @Test
    public void startCloseAndBillArriveOverMqtt() {
        DeviceInfo shower = new Gson().fromJson(backend.addDevice("00E1E2E3E4E5", 71, 4, 4, 3), DeviceInfo.class);
        Activity net = KailuTestSupport.open(BathNetActivity.class, new Intent().putExtra("KEY_DEVICE_INFO", shower)).get();
        KailuTestSupport.waitUntil(() -> "2.00元".equals(((TextView) net.findViewById(R.id.bath_using_permoney_tv)).getText().toString()));
        // The page's client subscribes to its three topics before the first order.
        KailuTestSupport.waitUntil(() -> subscribed.containsAll(Arrays.asList(
                "downRate_13800000007", "shutdownOrder_13800000007", "uploadData_13800000007")), subscribed);

        net.findViewById(R.id.bath_using_start_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        KailuTestSupport.waitUntil(() -> net.findViewById(R.id.bath_using_starting_layout).getVisibility() == View.VISIBLE, backend.calls);
        net.findViewById(R.id.bath_using_using_iv).performClick();
        Intent bill = KailuTestSupport.nextStarted(net);

        assertEquals(BathBillActivity.class.getName(), bill.getComponent().getClassName());
        // No polling was needed: every result came over MQTT.
        assertFalse(backend.calls.contains("order/query/downRateRst"));
        assertFalse(backend.calls.contains("order/query/consume/info"));
    }
}
