/*
 * Stand-in for the Flutter embedding (host): the engine a FlutterActivity makes. It holds the Dart side, the
 * plugins attached to it and the platform view factories they register; createPlatformView makes a view as the
 * Dart UI would ask for one.
 */
package io.flutter.embedding.engine;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

public class FlutterEngine {
    private final Context context;
    private final DartExecutor dartExecutor = new DartExecutor();
    private final Map<String, PlatformViewFactory> viewFactories = new LinkedHashMap<>();
    private final Plugins plugins = new Plugins();
    private int nextViewId;

    public FlutterEngine(Context context) {
        this.context = context;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public Context getContext() {
        return context;
    }

    public Plugins getPlugins() {
        return plugins;
    }

    /** Makes the platform view of the registered type, or null when no factory is registered for it. */
    public PlatformView createPlatformView(String viewTypeId, Object args) {
        PlatformViewFactory factory = viewFactories.get(viewTypeId);
        return factory == null ? null : factory.create(context, nextViewId++, args);
    }

    public class Plugins {
        public void add(FlutterPlugin plugin) {
            plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), dartExecutor,
                    (viewTypeId, factory) -> viewFactories.put(viewTypeId, factory) == null));
        }
    }
}
