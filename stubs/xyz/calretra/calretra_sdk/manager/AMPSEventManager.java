/*
 * Stand-in for the AMPS ads Flutter plugin (xyz.calretra.calretra_sdk): sends the plugin's ad events to the Dart
 * side on the plugin's channel, once CalretraSdkPlugin has attached it to the engine.
 */
package xyz.calretra.calretra_sdk.manager;

import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

public class AMPSEventManager {
    private static final AMPSEventManager INSTANCE = new AMPSEventManager();

    private MethodChannel channel;

    public static AMPSEventManager getInstance() {
        return INSTANCE;
    }

    public void init(MethodChannel channel) {
        this.channel = channel;
    }

    public void sendMessageToFlutter(String method, Map<String, Object> args) {
        if (channel != null) {
            channel.invokeMethod(method, args);
        }
    }
}
