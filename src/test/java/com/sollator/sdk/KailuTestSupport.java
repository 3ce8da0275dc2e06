package com.sollator.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.jaltetia.zhixiaole.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import helper.AccountHelper;

/**
 * What the Kailu tests share: the app around the SDK (MainActivity and its Dart side), a login through its kailu
 * channel, and a wait that runs the main looper while replies come back from the network.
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

    /** Ends the pages a test opened, so none of them answers the next test's events, and forgets what they kept. */
    static void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // a page that has finished itself is ended already
            }
        }
        opened.clear();
        forgetStatics();
    }

    /**
     * The SDK's settings, the Flutter prefs writer (which holds the first test's application), the LE searcher
     * (which holds the first test's Bluetooth adapter) and the pages' last clicks (on the clock of an earlier test)
     * outlive a test.
     */
    static void forgetStatics() {
        app.bluetooth.scan.LeScanSearcher.getInstance().bluetoothAdapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        AccountHelper.baseUrl = AccountHelper.url = AccountHelper.mqttUrl = AccountHelper.host = null;
        AccountHelper.appId = AccountHelper.appSecret = AccountHelper.homeTitle = null;
        try {
            java.lang.reflect.Field prefs = bridge.SharedPrefs.class.getDeclaredField("instance");
            prefs.setAccessible(true);
            prefs.set(null, null);
            java.lang.reflect.Field clicks = com.sollator.sdk.utils.OnClickUtils.class.getDeclaredField("lastClicks");
            clicks.setAccessible(true);
            ((android.util.SparseArray<?>) clicks.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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

    /**
     * The app around the SDK: MainActivity (the launcher) with its Flutter stand-in, whose KailuEventManager carries
     * the SDK's events to the Dart side; Dart's calls and answers are given through the engine's DartExecutor.
     */
    static final class Host {
        static final String CHANNEL = "com.jaltetia.thirdSdk/kailu";

        {
            forgetStatics();
        }

        final MainActivity main = open(MainActivity.class, new Intent()).get();
        final DartExecutor dart = main.getFlutterEngine().getDartExecutor();
        private final List<String> calls = new ArrayList<>();

        /** Dart answers the SDK's requests for an order number with this one. */
        Host orders(String orderId) {
            dart.answerFromDart("kailuRequsetTrade", args("isSuccess", 1, "orderId", orderId));
            return this;
        }

        /** A call of the Dart side on the kailu channel; args are key, value, ... */
        void call(String method, Object... args) {
            dart.callFromDart(CHANNEL, method, args(args), new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                }

                @Override
                public void error(String code, String message, Object details) {
                    fail(method + ": " + message);
                }

                @Override
                public void notImplemented() {
                    fail(method + " not implemented");
                }
            });
        }

        /** Dart configures the backend and logs the phone in; returns the page the SDK opened. */
        Intent login(KailuBackend backend, String phone, int type) {
            push(backend, phone, type);
            return nextStarted(main);
        }

        /** As login, without waiting for a page. */
        void push(KailuBackend backend, String phone, int type) {
            call("kailuSetConfig", "ipAddress", backend.baseUrl(), "title", "智校乐");
            call("kailuPushToComponet", "phone", phone, "mchId", "M1", "pushType", type);
        }

        /** Whether the app has called Dart so ("method {arguments}"), on the kailu channel. */
        boolean called(String call) {
            calls.addAll(dart.takeCallsToDart());
            return calls.contains(CHANNEL + " " + call);
        }

        /** The app's calls to Dart so far, as "channel method {arguments}". */
        List<String> calls() {
            calls.addAll(dart.takeCallsToDart());
            return calls;
        }

        static HashMap<String, Object> args(Object... keysAndValues) {
            HashMap<String, Object> map = new HashMap<>();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                map.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return map;
        }
    }
}
