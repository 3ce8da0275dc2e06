/*
 * Exposes the install-permission and notification-permission checks of NotificationHelper to
 * Flutter on one method channel. The activity passed to the constructor is used for every check
 * and for launching settings screens, so registration should follow construction with a live
 * activity. Each incoming call is dispatched by its method name; unknown names get notImplemented.
 */
package io.flutter.methodchannels;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import bf.NotificationHelper;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 封装了通知权限和安装权限的检查
 */
@Keep
public class CheckNotificationMethodChannel {
    Activity activity;
    public CheckNotificationMethodChannel(Activity activity){
        this.activity=activity;
    }

    /**
     * 注册通道
     * @param flutterEngine
     */
    public void registrarMethodChannel(FlutterEngine flutterEngine) {
        MethodChannel channel=new MethodChannel(flutterEngine.getDartExecutor(), "com.jaltetia.thirdSdk/checkNotification");
        channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                String method=call.method;
                // An empty method name returns at once, with no reply sent to Dart.
                if(TextUtils.isEmpty(method))return;
                Boolean res;
                switch (method){
                    case "checkInstall":
                        res=NotificationHelper.canRequestPackageInstalls(activity);
                        // The reply is sent before the settings screen opens, so Dart receives the
                        // state as it was at the time of the call, not after the user changes it.
                        result.success(res);
                        if(!res){
                            //跳转设置页面开启安装
                            Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                            activity.startActivity(intent);
                        }
                        break;
                    case "checkNotification":
                        boolean   res2 = NotificationHelper.isNotificationEnabled(activity);
                        Log.e("CheckNotification",res2+"");
                        result.success(res2);
                        break;
                    case "openNotification":
                        //跳转设置页面开启通知
                        NotificationHelper.openNotificationSettings(activity);
                        break;
                    default:
                        result.notImplemented();
                        break;
                }

            }
        });
    }
}
