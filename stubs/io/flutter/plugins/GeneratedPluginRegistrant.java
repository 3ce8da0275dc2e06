/*
 * Stand-in for the registrant that the flutter tool generates from the Dart project's plugins. The plugins'
 * native code (shared_preferences, package_info_plus, ...) is not part of this repository, so none is registered.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
