/*
 * Connects the Kailu SDK and Flutter in both directions over one channel. Dart calls set push
 * config, push to a component, forward a recharge event to MainActivity, or open a mini-program.
 * The invokeMethod_ methods send trade, ad and ad-status requests to Dart, and forward useful
 * replies to static MainActivity methods. methodChannel is assigned only during registration, so
 * calling any invokeMethod_ method first throws NullPointerException.
 */
package io.flutter.methodchannels;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.example.kailu_sdk2.CustomApiBridgeExtension;
import com.jaltetia.zhixiaole.MainActivity;

import he.KailuPushHelper;

import sdk.init.MriverLauncher;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * 开露SDK与flutter之间的通道
 */
@Keep
public class KailuMethodChannel {
    Activity activity;
    public KailuMethodChannel(Activity activity){
        this.activity=activity;
    }
    /**
     * Kept as a field so the outgoing invokeMethod_ calls can use the channel created at
     * registration.
     */
    MethodChannel methodChannel;
    /**
     * 注册通道
     * @param flutterEngine
     */
    public void registrarMethodChannel(FlutterEngine flutterEngine) {
        methodChannel=new MethodChannel(flutterEngine.getDartExecutor(), "com.jaltetia.thirdSdk/kailu");
        methodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                String method=call.method;
                // An empty method name returns with no reply.
                if(TextUtils.isEmpty(method))return;
                HashMap<String,Object> par= (HashMap<String, Object>) call.arguments;
                // None of the handled cases replies to Dart; only unknown method names get
                // notImplemented.
                switch (method){
                    case "kailuSetConfig":
                        KailuPushHelper.setConfig((String) par.get("ipAddress"), (String) par.get("title"));
                        break;
                    case "kailuPushToComponet":
                        KailuPushHelper.pushToComponent(activity, (String) par.get("phone"),
                                (String) par.get("mchId"),(Integer) par.get("pushType"));
                        break;
                    case "kailuRechargeBack":
                        MainActivity.sendRechargeEvent();
                        break;
                    case "kailuMriver":
                        //小程序
                        Object deviceType = par.get("deviceType");
                        // deviceType is overwritten only when present, so a call without it keeps
                        // whatever value the static field already holds.
                        if (deviceType!=null){
                            CustomApiBridgeExtension.deviceType = (Integer) deviceType;
                        }
                        // The keys are read exactly as Dart sends them, including "parm".
                        MriverLauncher.openApp(activity, (String) par.get("appId"), (String) par.get("parm"), (String) par.get("page"));
                        break;
                    default:
                        result.notImplemented();
                        break;
                }

            }
        });
    }

    //kailuRequsetTrade 开露请求交易
    public void invokeMethod_KlTradeEvent(Map map) {
        // The trade reply is forwarded only when it is non-null and carries a non-empty orderId. A
        // null orderId counts as empty and is just logged.
        methodChannel.invokeMethod("kailuRequsetTrade", map, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object result) {
                // This new map shadows the method's map parameter and gets only the fields that
                // are forwarded.
                HashMap map=new HashMap();
                if(result!=null){
                    HashMap par = (HashMap) result;
                    if(!TextUtils.isEmpty((String) par.get("orderId"))){
                        map.put("isSuccess",par.get("isSuccess"));
                        map.put("orderId",par.get("orderId"));
                        // Example: the reply {orderId: "A1", isSuccess: true, extra: 1} is
                        // forwarded as {isSuccess: true, orderId: "A1"}, and other keys are
                        // dropped.
                        MainActivity.sendKaLuTradeNo(map);
                    }else{
                        Log.d("KailuMethodChannel","kailuRequsetTrade:没有orderId");
                    }
                }
            }

            // Error and notImplemented replies are ignored, so a failed request produces no event.
            @Override
            public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {

            }

            @Override
            public void notImplemented() {

            }
        });
    }


    public void invokeMethod_KlAdsEvent(Map map) {
        methodChannel.invokeMethod("kailuRequsetAds", map, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object result) {
                // A non-null ad reply is logged and copied under eight fixed keys; any key the
                // reply lacks is forwarded with a null value.
                HashMap map=new HashMap();
                if(result!=null){
                    Log.d("KailuMethodChannel","kailuRequsetAds:"+result.toString());
                    HashMap par = (HashMap) result;
                    map.put("position",par.get("position"));
                    map.put("id",par.get("id"));
                    map.put("type",par.get("type"));
                    map.put("title",par.get("title"));
                    map.put("img_url",par.get("img_url"));
                    map.put("link_url",par.get("link_url"));
                    map.put("position_title",par.get("position_title"));
                    map.put("position_enname",par.get("position_enname"));
                    MainActivity.sendAdsEvent(map);
                }
            }

            @Override
            public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {

            }

            @Override
            public void notImplemented() {

            }
        });
    }
    //kailuAdsStatusEvent 开露广告状态
    public void invokeMethod_KlAdsStatusEvent(Map map) {
     // Fire-and-forget: every kind of reply to the ad-status event is ignored.
     methodChannel.invokeMethod("kailuAdsStatusEvent", map, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object result) {

            }

            @Override
            public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {

            }

            @Override
            public void notImplemented() {

            }
        });
    }
}
