package com.jaltetia.zhixiaole;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The host's part of a run: launches the manifest's launcher activity, then plays steps, one a line, and prints
 * after each the reply, the app's calls to Dart, a new toast, and the top screen with its visible texts (and those of
 * each dialog shown over it). Steps:
 * <pre>
 * launch [URI]                    (first step only) launch with the URI as the intent's data
 * newintent URI                   hand the URI to the top activity as a new intent
 * call CHANNEL METHOD {json}      a call of the Dart side on a channel
 * answer METHOD {json}            how the Dart side answers the app's own calls of METHOD from now on
 * click ID                        click the shown view with the id name ID (on the top screen or a shown dialog;
 *                                 in a list or grid, its item)
 * press TEXT                      press the shown dialog's button labelled TEXT
 * type ID TEXT                    set the text of the view with the id name ID
 * back                            press back on the top screen
 * wait MS                         let MS milliseconds pass on the app's clock, background work answering meanwhile
 * grant PERMISSION...             the user grants the permissions (names as in android.Manifest.permission)
 * enable bluetooth|location       the user turns Bluetooth or location on
 * prefs FILE                      print a shared-preferences file
 * # ...                           a comment
 * </pre>
 * The app's services are bound as a device binds them; an activity starts as its manifest's launch mode says; a
 * channel handler that throws is answered with an error. An area's stand-ins add steps of their own ({@link Steps}).
 */
public class StepRunner {

    /** Steps that start an area's stand-ins (servers, devices); true when the verb was the area's. */
    interface Steps {
        boolean step(StepRunner run, String verb, String rest) throws Exception;

        /** What the area adds to the report after each step. */
        default void report(StepRunner run) {
        }
    }

    final PrintStream out;
    private final List<Steps> areas = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private DartExecutor dart;
    private boolean launched;
    private int toasts;

    public StepRunner(PrintStream out) {
        this.out = out;
        areas.add(new ContainerSteps());
        areas.add(new ZkSteps());
        areas.add(new KailuSteps());
    }

    /** Plays the steps; the app is launched before the first step of the runner's first run. */
    public void run(List<String> lines) throws Exception {
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            String[] parts = line.split("\\s+", 2);
            String rest = parts.length > 1 ? parts[1] : "";
            if (!launched) {
                launched = true;
                launch(parts[0].equals("launch") ? rest : "");
                if (parts[0].equals("launch")) {
                    report();
                    continue;
                }
            }
            step(parts[0], rest);
            report();
        }
        if (!launched) {
            launch("");
            report();
        }
    }

    public Activity top() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity activity = screens.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    public DartExecutor dart() {
        return dart;
    }

    private void launch(String uri) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        if (!uri.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(uri));
        }
        bindServices(app);
        start(intent);
    }

    /** The manifest's services of the app's own process answer bindService with their binder, as on a device. */
    private static void bindServices(Application app) {
        try {
            for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
                if (info.processName == null || info.processName.equals(app.getPackageName())) {
                    Class<? extends Service> type = Class.forName(info.name).asSubclass(Service.class);
                    Intent intent = new Intent().setClassName(app, info.name);
                    Service service = Robolectric.buildService(type, intent).create().get();
                    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, info.name), service.onBind(intent));
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void step(String verb, String rest) throws Exception {
        String[] args = rest.split("\\s+", 3);
        switch (verb) {
            case "newintent":
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(rest)).setComponent(new ComponentName(top(), top().getClass()));
                controllerOf(top()).newIntent(intent);
                break;
            case "call":
                if (args.length < 2) {
                    throw new IllegalArgumentException("call CHANNEL METHOD {json}");
                }
                Object arguments = args.length > 2 ? fromJson(args[2]) : null;
                if (!dart.callFromDart(args[0], args[1], arguments, new PrintingResult("reply"))) {
                    out.println("  no handler on channel " + args[0]);
                }
                break;
            case "answer":
                dart.answerFromDart(args[0], args.length > 1 ? fromJson(rest.substring(args[0].length()).trim()) : null);
                break;
            case "click":
                click(view(args[0]));
                break;
            case "press":
                press(rest);
                break;
            case "type":
                ((TextView) view(args[0])).setText(rest.substring(args[0].length()).trim());
                break;
            case "back":
                top().onBackPressed();
                break;
            case "wait":
                waitFor(Long.parseLong(args[0]));
                break;
            case "grant":
                for (String permission : rest.split("\\s+")) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission." + permission);
                }
                break;
            case "enable":
                if (args[0].equals("bluetooth")) {
                    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
                } else {
                    shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLocationEnabled(true);
                }
                break;
            case "prefs":
                SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(args[0], Context.MODE_PRIVATE);
                out.println("  prefs " + args[0] + ": " + new java.util.TreeMap<>(prefs.getAll()));
                break;
            default:
                for (Steps area : areas) {
                    if (area.step(this, verb, rest)) {
                        return;
                    }
                }
                throw new IllegalArgumentException("unknown step: " + verb);
        }
    }

    /** Idles the main thread, starts the activities the app asked for, and prints what happened. */
    private void report() {
        settle();
        if (dart != null) {
            for (String call : dart.takeCallsToDart()) {
                out.println("  to Dart: " + call);
            }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        Activity top = top();
        if (top == null) {
            out.println("  screen: none");
            return;
        }
        List<String> texts = new ArrayList<>();
        collectTexts(top.getWindow().getDecorView(), texts);
        out.println("  screen: " + top.getClass().getName() + " " + texts);
        for (Dialog dialog : dialogs()) {
            List<String> dialogTexts = new ArrayList<>();
            collectTexts(dialog.getWindow().getDecorView(), dialogTexts);
            out.println("  dialog: " + dialogTexts);
        }
        for (Steps area : areas) {
            area.report(this);
        }
    }

    /** The dialogs shown now, the last shown first. */
    private static List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                shown.add(0, dialog);
            }
        }
        return shown;
    }

    /** Lets the time pass on the main looper's clock a slice at a time, background work answering in between. */
    void waitFor(long millis) throws InterruptedException {
        for (long left = millis; left > 0; left -= 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, left)));
            settle();
        }
    }

    void settle() {
        for (int round = 0; round < 10; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            endFinished();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                return;
            }
            start(next);
        }
    }

    /** Ends the screens that finished; the screen below the top one comes back to the front. */
    private void endFinished() {
        Activity top = top();
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> screen = screens.get(i);
            if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
                boolean front = top != null && i == screens.size() - 1;
                screen.pause();
                if (front) {
                    controllerOf(top).restart().resume();
                }
                screen.stop().destroy();
            }
            if (screen.get().isDestroyed()) {
                screens.remove(i);
            }
        }
    }

    private void start(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            out.println("  started outside the app: " + intent);
            return;
        }
        Activity top = top();
        int mode = launchMode(component);
        if (mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
            for (int i = screens.size() - 1; i >= 0; i--) {
                Activity below = screens.get(i).get();
                if (below.getClass().getName().equals(component.getClassName()) && !below.isFinishing()) {
                    for (int j = screens.size() - 1; j > i; j--) {
                        screens.get(j).get().finish();
                    }
                    endFinished();
                    controllerOf(below).newIntent(intent);
                    return;
                }
            }
        }
        if (top != null && top.getClass().getName().equals(component.getClassName())
                && ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || mode == ActivityInfo.LAUNCH_SINGLE_TOP)) {
            controllerOf(top).newIntent(intent);
            return;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            out.println("  no such activity: " + component.getClassName());
            return;
        }
        if (top != null) {
            controllerOf(top).pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        if (top != null) {
            controllerOf(top).stop();
        }
        if (dart == null && controller.get() instanceof FlutterActivity) {
            dart = ((FlutterActivity) controller.get()).getFlutterEngine().getDartExecutor();
            out.println("  channels: " + dart.getChannels());
        }
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : screens) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new IllegalStateException("not started by this run: " + activity);
    }

    private static int launchMode(ComponentName component) {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(component, 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return ActivityInfo.LAUNCH_MULTIPLE;
        }
    }

    /** The shown view with the id name, in the shown dialogs (the last shown first), then on the top screen. */
    View view(String idName) {
        Activity top = top();
        int id = top.getResources().getIdentifier(idName, "id", top.getPackageName());
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : dialogs()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(top.getWindow().getDecorView());
        for (View root : roots) {
            View view = id == 0 ? null : root.findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new IllegalArgumentException("no shown view " + idName + " on " + top.getClass().getName());
    }

    /** Clicks the view; one without a click listener inside a list or grid item clicks the item. */
    private static void click(View view) {
        if (view.performClick()) {
            return;
        }
        for (View item = view; item.getParent() instanceof View; item = (View) item.getParent()) {
            if (item.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) item.getParent();
                int position = list.getPositionForView(item);
                list.performItemClick(item, position, list.getItemIdAtPosition(position));
                return;
            }
        }
    }

    /** Presses the shown dialog's button with the label: the view showing it, or the clickable view holding it. */
    private void press(String label) {
        for (Dialog dialog : dialogs()) {
            View view = find(dialog.getWindow().getDecorView(), label);
            while (view != null && !view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            if (view != null) {
                view.performClick();
                return;
            }
        }
        throw new IllegalArgumentException("no shown dialog button " + label);
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** JSON as Flutter's standard codec hands it to the app: maps as HashMap, lists as ArrayList. */
    static Object fromJson(String json) throws JSONException {
        if (json.isEmpty()) {
            return null;
        }
        return convert(new org.json.JSONTokener(json).nextValue());
    }

    private static Object convert(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, convert(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    private class PrintingResult implements MethodChannel.Result {
        private final String label;

        PrintingResult(String label) {
            this.label = label;
        }

        @Override
        public void success(Object result) {
            out.println("  " + label + ": success " + result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            out.println("  " + label + ": error " + errorCode + " " + errorMessage);
        }

        @Override
        public void notImplemented() {
            out.println("  " + label + ": notImplemented");
        }
    }
}
