/* Stand-in for the Flutter embedding (host): where a plugin registers the factories of its platform views. */
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
