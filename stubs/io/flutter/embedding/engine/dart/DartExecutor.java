/*
 * Stand-in for the Flutter embedding (host): the Dart side of the engine. There is no Dart code here: a call from
 * the Dart side is delivered by callFromDart (as README's run command does), each call the app makes to Dart is
 * recorded, and it is answered with what answerFromDart set for its method, or notImplemented when nothing was set.
 * A handler that throws is answered with an error, as the engine does.
 * Answers arrive on the main thread, as the engine delivers them.
 */
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new LinkedHashMap<>();
    private final Map<String, Object> answers = new LinkedHashMap<>();
    private final List<String> callsToDart = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall call, final MethodChannel.Result callback) {
        callsToDart.add(channel + " " + call.method + " " + call.arguments);
        if (callback == null) {
            return;
        }
        final boolean answered = answers.containsKey(call.method);
        final Object answer = answers.get(call.method);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (answered) {
                    callback.success(answer);
                } else {
                    callback.notImplemented();
                }
            }
        });
    }

    /** The channels the app has registered a handler on. */
    public List<String> getChannels() {
        return new ArrayList<>(handlers.keySet());
    }

    /** Delivers a call of the Dart side to the channel's handler; false when no handler is registered on it. */
    public boolean callFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            return false;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        } catch (RuntimeException e) {
            // as the engine's method channel: a handler that throws is answered with an error, and the app goes on
            Log.e("MethodChannel#" + channel, "Failed to handle method call", e);
            result.error("error", e.getMessage(), Log.getStackTraceString(e));
        }
        return true;
    }

    /** How the Dart side answers the app's calls of the method from now on. */
    public void answerFromDart(String method, Object answer) {
        answers.put(method, answer);
    }

    /** The app's calls to Dart since the last take, as "channel method arguments". */
    public List<String> takeCallsToDart() {
        List<String> calls = new ArrayList<>(callsToDart);
        callsToDart.clear();
        return calls;
    }
}
