/*
 * Forwards Dart calls on the dial channel to static DialUtil methods, always passing the activity
 * given to the constructor. The methods set listeners, log in, log out and dispose. Each handled
 * call replies success(null) once DialUtil returns, and unknown names get notImplemented.
 */
package io.flutter.methodchannels;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Keep;

import dialutil.DialUtil;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

/**
 * Dial 连接拨号设备
 */
@Keep
public class DialMethodChannel {
    Activity activity;
  public  DialMethodChannel(Activity activity){
      this.activity=activity;
  }
    public void registrarMethodChannel(FlutterEngine  flutterEngine) {
        MethodChannel channel=new MethodChannel(flutterEngine.getDartExecutor(), "com.jaltetia.thirdSdk/dial");
        channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                String method=call.method;
                if(TextUtils.isEmpty(method))return;
                // Arguments arrive as a map from Dart.
                HashMap<String,Object> par= (HashMap<String, Object>) call.arguments;
                switch (method){
                    case "setListener":
                        DialUtil.registerListeners(activity);
                        result.success(null);
                        break;
                    case "login":
                        // id and pwd are read as strings and simCarrier as an Integer. A missing
                        // key passes null.
                        DialUtil.login2(activity,
                                (String) par.get("id"),
                                (String) par.get("pwd"),
                                (Integer) par.get("simCarrier"));
                        // The reply carries no value, so Dart learns only that the call returned.
                        result.success(null);
                        break;
                    case "logout":
                        DialUtil.logout2(activity);
                        result.success(null);
                        break;
                    case "dispose":
                        DialUtil.dispose(activity);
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
