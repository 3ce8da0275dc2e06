package com.jaltetia.zhixiaole;

import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonParser;
import com.sollator.jxing.ScannerView;
import com.sollator.sdk.CameraScene;
import com.sollator.sdk.KailuBackend;
import com.sollator.sdk.KailuBroker;
import com.sollator.sdk.KailuDevice;
import com.sollator.sdk.KailuReach;
import com.sollator.sdk.utils.SDKUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Kailu area's steps (stand-ins in stubs/with-tests/com/sollator/sdk):
 * <pre>
 * serve kailu PORT {seed}         the backend on 127.0.0.1:PORT seeded from the JSON (KailuBackend.seed), the MQTT
 *                                 broker on 127.0.0.1:1883 that it publishes to; the seed's secret goes to
 *                                 SDKUtils.setAppSecret, standing for the caller the code lacks
 * reach MAC NAME PROJECT          a Kailu device of the project comes into Bluetooth reach (KailuReach)
 * scan TEXT                       the open camera sees a QR code holding TEXT
 * </pre>
 * After each step it prints the backend's calls, the RFCOMM links made, the broker's new subscriptions and what the backend published.
 */
class KailuSteps implements StepRunner.Steps {
    private KailuBackend backend;
    private KailuBroker broker;
    private int calls;
    private int subscribed;
    private int links;
    private final List<String> published = new CopyOnWriteArrayList<>();

    @Override
    public boolean step(StepRunner run, String verb, String rest) throws Exception {
        String[] args = rest.split("\\s+", 3);
        switch (verb) {
            case "serve":
                if (!args[0].equals("kailu")) {
                    return false;
                }
                backend = new KailuBackend(Integer.parseInt(args[1]));
                backend.seed(JsonParser.parseString(args[2]).getAsJsonObject());
                broker = new KailuBroker(1883);
                backend.mqtt = (topic, json) -> {
                    published.add(topic + " " + json);
                    broker.publish(topic, json);
                };
                if (backend.appSecret != null) {
                    SDKUtils.getInstance().setAppSecret(backend.appSecret);
                }
                run.out.println("  kailu backend " + backend.baseUrl() + ", broker tcp://127.0.0.1:1883");
                return true;
            case "reach":
                KailuReach.reach(args[0], args[1], new KailuDevice(Integer.parseInt(args[2])));
                return true;
            case "scan":
                ScannerView scanner = find(run.top().getWindow().getDecorView());
                Field f = ScannerView.class.getDeclaredField("camera");
                f.setAccessible(true);
                Camera camera = (Camera) f.get(scanner);
                Shadows.shadowOf(camera).invokePreviewCallback(CameraScene.frame(camera, rest));
                return true;
            default:
                return false;
        }
    }

    @Override
    public void report(StepRunner run) {
        KailuReach.advertise(RuntimeEnvironment.getApplication());
        if (backend != null && backend.calls.size() > calls) {
            run.out.println("  kailu backend: " + String.join(", ", backend.calls.subList(calls, backend.calls.size())));
            calls = backend.calls.size();
        }
        if (KailuReach.links.size() > links) {
            run.out.println("  kailu reach: RFCOMM link to " + String.join(", ", KailuReach.links.subList(links, KailuReach.links.size())));
            links = KailuReach.links.size();
        }
        if (broker != null && broker.subscribed.size() > subscribed) {
            run.out.println("  kailu broker: subscribed " + broker.subscribed.subList(subscribed, broker.subscribed.size()));
            subscribed = broker.subscribed.size();
        }
        for (String message : published) {
            run.out.println("  kailu broker: published " + message);
            published.remove(message);
        }
    }

    private static ScannerView find(View view) {
        if (view instanceof ScannerView) {
            return (ScannerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ScannerView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        if (view.getRootView() == view) {
            throw new IllegalArgumentException("no camera open on " + view.getContext().getClass().getName());
        }
        return null;
    }
}
