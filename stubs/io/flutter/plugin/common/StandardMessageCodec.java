/*
 * Stand-in for the Flutter embedding (host): the standard codec. Values cross this stand-in's channels as they
 * are, so it encodes nothing.
 */
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
