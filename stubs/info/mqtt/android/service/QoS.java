/*
 * Stand-in for the Android MQTT service client (info.mqtt.android.service, hannesa2 paho.mqtt.android, a JitPack
 * AAR): hands the work to paho mqttv3 MqttAsyncClient and delivers callbacks on the main thread as the service does.
 */
package info.mqtt.android.service;

public enum QoS {
    AtMostOnce(0), AtLeastOnce(1), ExactlyOnce(2);

    private final int value;

    QoS(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
