package com.sollator.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import he.KailuPushHelper;

/**
 * What the Kailu tests share: the backend stand-in configured through the host's own call, a login through the
 * host's entry, and a wait that runs the main looper while replies come back from the network.
 */
final class KailuTestSupport {

    private static final List<org.robolectric.android.controller.ActivityController<?>> opened = new ArrayList<>();

    private KailuTestSupport() {
    }

    /** Opens a page as the system would (created, started, resumed); closeAll ends it after the test. */
    static <T extends Activity> org.robolectric.android.controller.ActivityController<T> open(Class<T> page, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(page, intent).setup();
        opened.add(controller);
        return controller;
    }

    /** A page's view by its id's name: the device kinds' pages name their views alike, each under its own prefix. */
    @SuppressWarnings("unchecked")
    static <T extends android.view.View> T view(Activity page, String id) {
        return (T) page.findViewById(page.getResources().getIdentifier(id, "id", page.getPackageName()));
    }

    /** Ends the pages a test opened, so none of them answers the next test's events. */
    static void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // a page that has finished itself is ended already
            }
        }
        opened.clear();
    }

    static void waitUntil(BooleanSupplier done) {
        waitUntil(done, "");
    }

    /** As waitUntil; a timeout reports what the test has seen. */
    static void waitUntil(BooleanSupplier done, Object seen) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; seen: " + seen);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** As waitUntil, while the pages' clock runs on a second at a time (their polling fallbacks, countdowns). */
    static void waitRunning(BooleanSupplier done, Object seen) {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return done.getAsBoolean();
        }, seen);
    }

    /** Logs the phone in through the host's entry; returns the page the SDK opened. */
    static Intent login(KailuBackend backend, String phone, int type) {
        KailuPushHelper.setConfig(backend.baseUrl(), "智校乐");
        Activity host = open(Activity.class, new Intent()).get();
        KailuPushHelper.pushToComponent(host, phone, "M1", type);
        Intent[] opened = new Intent[1];
        waitUntil(() -> (opened[0] = shadowOf(host).getNextStartedActivity()) != null);
        return opened[0];
    }

    static Intent nextStarted(Activity activity) {
        Intent[] opened = new Intent[1];
        waitUntil(() -> (opened[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return opened[0];
    }

    /** Lets bindService reach the SDK's own MQTT service, as the system would. */
    static com.sollator.sdk.mqtt.MQTTService mqttService() {
        com.sollator.sdk.mqtt.MQTTService service = Robolectric.buildService(com.sollator.sdk.mqtt.MQTTService.class).create().get();
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, com.sollator.sdk.mqtt.MQTTService.class), service.onBind(new Intent()));
        return service;
    }

    /** Once the page's Bluetooth link is up, a device stand-in answers on it (what the page sent first included). */
    static KailuDevice attachDevice(Activity page, int projectId) throws Exception {
        bluetooth.BluetoothClient client = bluetooth.BluetoothClient.getInstance(page);
        waitUntil(() -> client.getState() == 2);
        java.lang.reflect.Field f = bluetooth.BluetoothClient.class.getDeclaredField("socket");
        f.setAccessible(true);
        org.robolectric.shadows.ShadowBluetoothSocket socket = shadowOf((android.bluetooth.BluetoothSocket) f.get(client));
        KailuDevice device = new KailuDevice(projectId);
        device.link(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        return device;
    }

    static void grantBluetooth() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_SCAN,
                android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.CAMERA);
    }

    /** The host side of the events: what the SDK posts, and the order numbers it answers with. */
    static class Host {
        final List<Object> events = new ArrayList<>();
        String orderId;
        /** The ad image the host answers a page's ad request with, later as the Dart side does; none if null. */
        String adImage;

        Host() {
            EventBus.getDefault().v(this);
        }

        @Subscribe
        public void onEvent(Object event) {
            events.add(event);
            if (event instanceof com.sollator.sdk.databean.KlAdsEvent && adImage != null
                    && ((com.sollator.sdk.databean.KlAdsEvent) event).getType() == 0) {
                int position = ((com.sollator.sdk.databean.KlAdsEvent) event).getPosition();
                java.util.Map<String, Object> dic = new java.util.HashMap<>();
                dic.put("link_url", "https://ads.example/" + position);
                new android.os.Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().q(
                        new com.sollator.sdk.databean.KlAdsEvent(1, position, adImage, dic)));
            }
            if (event instanceof com.sollator.sdk.databean.KlToZxlTradeEvent && orderId != null) {
                EventBus.getDefault().q(new com.sollator.sdk.databean.ZxlToKlEvent(1, orderId));
            }
        }

        void close() {
            EventBus.getDefault().A(this);
        }
    }
}
