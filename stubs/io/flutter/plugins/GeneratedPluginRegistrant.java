/*
 * Stand-in for the registrant that the flutter tool generates from the Dart project's plugins. Of the plugins'
 * native code only the AMPS ads plugin's views are in this repository (xyz.calretra.calretra_sdk), so that plugin
 * is the one registered; the others (shared_preferences, package_info_plus, ...) are not here.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

import xyz.calretra.calretra_sdk.CalretraSdkPlugin;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new CalretraSdkPlugin());
    }
}
