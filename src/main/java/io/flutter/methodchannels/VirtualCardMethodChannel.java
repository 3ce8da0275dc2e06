/*
 * Dispatches three calls from the "com.jaltetia.thirdSdk/virtualcard" channel to the
 * VirtualCardUtils singleton. Each of them answers success(null) after acting, and any other name
 * gets notImplemented. The token refresh is gated on DailyLimitUtils.checkAndMarkNewDay, and Dart
 * still gets success when the refresh is skipped.
 */
package io.flutter.methodchannels;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Keep;

import virtualcard.DailyLimitUtils;
import virtualcard.VirtualCardUtils;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

/**
 * Handles the "com.jaltetia.thirdSdk/virtualcard" channel. The "refresh" and "open" calls read the
 * same "schoolCode" and "studentId" keys.
 */
@Keep
public class VirtualCardMethodChannel {
    MethodChannel methodChannel;
    Activity activity;

    public VirtualCardMethodChannel(Activity activity) {
        this.activity = activity;
    }

    public void registrarMethodChannel(FlutterEngine flutterEngine) {
        methodChannel = new MethodChannel(flutterEngine.getDartExecutor(), "com.jaltetia.thirdSdk/virtualcard");
        methodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
                String methodName = methodCall.method;
                if (TextUtils.isEmpty(methodName)) {
                    return;
                }
                HashMap<String, Object> arguments = (HashMap<String, Object>) methodCall.arguments;

                switch (methodName) {
                    case "clearUserData":
                        // Clears the stored tokens without reading any arguments.
                        VirtualCardUtils.getInstance().clearTokens();
                        result.success(null);
                        break;
                    case "refresh":
                        // The refresh runs only when checkAndMarkNewDay returns true. Otherwise
                        // the call does nothing, yet it still reports success.
                        if(DailyLimitUtils.checkAndMarkNewDay(activity)){
                            VirtualCardUtils.getInstance().refreshAppToken(activity, (String) arguments.get("schoolCode"), (String) arguments.get("studentId"));
                        }
                        result.success(null);
                        break;
                    case "open":
                        // Opens the card on every call, with no gate like the one on refresh.
                        VirtualCardUtils.getInstance().openCard(activity, (String) arguments.get("schoolCode"), (String) arguments.get("studentId"));
                        result.success(null);
                        break;
                    default:
                        result.notImplemented();
                        break;
                }
            }
        });
    }
}
