/*
 * Counts hitCount calls on a channel whose name the caller supplies, replying each time with the
 * running total; other method names get notImplemented.
 */
package io.flutter.methodchannels;

import android.app.Activity;

import androidx.annotation.Keep;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

/**
 * 测试用通道，统计hitCount的调用次数
 */
@Keep
public class TestMethodChannel {
    Activity activity;
    public TestMethodChannel(Activity activity){
        this.activity=activity;
    }
    /**
     * 注册通道
     * @param flutterEngine
     */
    public void registrarMethodChannel(FlutterEngine flutterEngine, String methodChnnelName) {
        final MethodChannel channel=new MethodChannel(flutterEngine.getDartExecutor(),methodChnnelName);
        channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                if(call.method.equals("hitCount")){
                  HashMap hashMap= (HashMap) call.arguments;
                  // Pre-increment makes the first call reply 1, the second 2.
                  result.success(++count);
                }else{
                    result.notImplemented();
                }
            }
        });
    }
    /**
     * Held by the instance, so channels registered through the same instance share one count, and
     * registering again does not reset it.
     */
    int count=0;
}
