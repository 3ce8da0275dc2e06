/* Stand-in for the Flutter embedding (host): the codec a platform view factory names for its creation arguments. */
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
