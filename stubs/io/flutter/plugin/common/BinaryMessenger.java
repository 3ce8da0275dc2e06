/*
 * Stand-in for the Flutter embedding (host): the link between the app's channels and the Dart side. The real one
 * carries encoded bytes; this stand-in hands calls over as they are.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** Routes the Dart side's calls on the channel to the handler; null removes it. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Sends the app's call to the Dart side; its answer comes back through the callback, if there is one. */
    void send(String channel, MethodCall call, MethodChannel.Result callback);
}
