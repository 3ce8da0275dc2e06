/*
 * Android bound service that owns one MQTT client, connects it to the broker at
 * AccountHelper.mqttUrl and passes each arriving payload as a String to a registered
 * IGetMessageCallBack. Callers bind, then set the client id, topics and callback before calling
 * connect. connect reads clientId, and the subscription that follows a successful connection reads
 * topics. connect first releases any earlier client, then builds a new one and, once connected,
 * subscribes to every topic at exactly-once quality. onDestroy releases the client again.
 */
package com.sollator.sdk.mqtt;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import helper.AccountHelper;
import info.mqtt.android.service.MqttAndroidClient;
import info.mqtt.android.service.QoS;

import java.util.Arrays;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

/**
 * 服务类
 */
public class MQTTService extends Service {

    public String clientId;

    public IGetMessageCallBack callBack;

    public MqttAndroidClient client;

    public String[] topics;

    public String userName = "android-client";
    public String password = "YOUR_MQTT_PASSWORD";

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind creates a new binder, but every binder returns this same service instance.
        return new MQTTBinder();
    }

    public class MQTTBinder extends Binder {
        public MQTTService getService() {
            return MQTTService.this;
        }
    }

    /**
     * This callback is shared by every client that connect creates. Only messageArrived does work,
     * so connection loss is not acted on here.
     */
    public final MqttCallback mqttCallback = new MqttCallbackExtended() {
        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
        }

        @Override
        public void connectionLost(Throwable cause) {
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) {
            if (callBack != null) {
                // Payload bytes are decoded with the platform default charset. Messages from all
                // topics reach the same callback without their topic, and they are dropped while
                // callBack is null.
                callBack.setMessage(new String(message.getPayload()));
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    };

    //连接mqtt服务器
    public void connect() {
        // Releasing the old client first stops repeated connect calls from leaving earlier clients
        // open with the shared callback attached.
        disconnectClient();
        client = new MqttAndroidClient(this, AccountHelper.mqttUrl, clientId);
        client.setCallback(mqttCallback);
        MqttConnectOptions options = new MqttConnectOptions();
        // With a clean session the broker keeps no subscriptions between connections, so topics
        // are subscribed again after every successful connect.
        options.setCleanSession(true);
        // Automatic reconnect is off and connectionLost is empty, so a dropped link stays down
        // until connect is called again.
        options.setAutomaticReconnect(false);
        // Paho reads both values in seconds: it gives up connecting after 10, and it pings when 20
        // pass without traffic.
        options.setConnectionTimeout(10);
        options.setKeepAliveInterval(20);
        options.setUserName(userName);
        options.setPassword(this.password.toCharArray());
        // The connect call is asynchronous and returns before the outcome is known. Failures are
        // not passed on to anyone.
        client.connect(options, null, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                onConnectSuccess(MQTTService.this);
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            }
        });
    }

    //当连接成功回调
    public static void onConnectSuccess(MQTTService service) {
        // Subscription starts only after the broker has accepted the connection.
        service.subscribeTopics();
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setCallBack(IGetMessageCallBack callBack) {
        this.callBack = callBack;
    }

    public void setTopics(String[] topics) {
        this.topics = topics;
    }

    //订阅，这里设置的服务质量为只且仅传输一次
    public final void subscribeTopics() {
        // topics must be set before a connection succeeds, because a null array throws here.
        int[] qoss = new int[topics.length];
        // One entry per topic, all at QoS 2 (exactly once), so the two arrays match in length.
        Arrays.fill(qoss, QoS.ExactlyOnce.getValue());
        client.subscribe(topics, qoss, null, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            }
        });
    }

    public final void disconnectClient() {
        // Disconnect runs only while connected. A client that never connected or has lost its link
        // is still released.
        if (client != null) {
            if (client.isConnected()) {
                client.disconnect();
            }
            client.unregisterResources();
            client.close();
        }
    }

    @Override
    public void onDestroy() {
        // The client is released before super.onDestroy, so no MQTT connection outlives the
        // service.
        disconnectClient();
        super.onDestroy();
    }
}
