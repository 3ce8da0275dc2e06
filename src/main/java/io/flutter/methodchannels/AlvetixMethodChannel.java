/*
 * Carries traffic in both directions between a Flutter method channel and AlvetixUtil. Dart calls
 * into the channel to set an address and to start a device. AlvetixUtil can also ask Dart for ad
 * or trade data through the two invokeMethod_ methods, which copy chosen fields of Dart's reply
 * back into AlvetixUtil. registrarMethodChannel must run before either invokeMethod_ method,
 * because both use the channel it creates.
 */
package io.flutter.methodchannels;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.jaltetia.zhixiaole.MainActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import app.alvetix.AlvetixUtil;

/**
 * Handles the "com.jaltetia.thirdSdk/alvetix" channel. It also asks Dart for ads and trade data on
 * behalf of AlvetixUtil.
 */
@Keep
public class AlvetixMethodChannel {
    /**
     * Stays null until registrarMethodChannel assigns it.
     */
    MethodChannel methodChannel;
    Activity activity;

    public AlvetixMethodChannel(Activity activity) {
        this.activity = activity;

        // Only a MainActivity is attached to AlvetixUtil. With any other activity the channel
        // still registers, but AlvetixUtil gets no reference to this object.
        if (activity instanceof MainActivity) {
            AlvetixUtil.attach((MainActivity) activity,this);
        }
        };

    /**
     * Sends mapValues to Dart as "alvetixRequsetAds" and rebuilds the reply as a fresh map of the
     * six ad keys for AlvetixUtil.sendAds. An error, a notImplemented reply or a null reply is
     * dropped, so AlvetixUtil hears nothing back in those cases.
     */
    public void invokeMethod_ZKAdsEvent(Map mapValues) {
        methodChannel.invokeMethod("alvetixRequsetAds", mapValues, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object object) {
                HashMap retmap = new HashMap();
                if (object != null) {
                    Log.d("alvetixMethodChannel", "alvetixRequsetAds:"+object.toString());
                    // Dart must reply with a HashMap whose "type" is an integer, because it is
                    // cast and unboxed with no check.
                    HashMap map = (HashMap)object;
                    retmap.put("position", map.get("position"));
                    int type = (Integer) map.get("type");
                    // A type of -1 marks that there is no ad. In that case the copied "position"
                    // is discarded and nothing reaches AlvetixUtil.
                    if (type != -1){
                        retmap.put("type",map.get("type") );
                        retmap.put("title",map.get("title") );
                        retmap.put("img_url",map.get("img_url") );
                        retmap.put("link_url",map.get("link_url") );
                        retmap.put("position_title",map.get("position_title") );

                        AlvetixUtil.sendAds(retmap);
                    }else {
                        Log.d("alvetixMethodChannel", "alvetixRequsetAds:"+"没有广告内容");
                    }

                }
            }

            @Override
            public void error(String s, @Nullable String s1, @Nullable Object o) {

            }

            @Override
            public void notImplemented() {

            }
        });
    }
    /**
     * Asks Dart for a trade through "alvetixRequsetTrade". Only the reply's "orderId" is used, and
     * it is forwarded only when it is neither null nor empty.
     */
    public void invokeMethod_ZKTradeEvent(Map mapValues) {
        methodChannel.invokeMethod("alvetixRequsetTrade", mapValues, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object object) {
                HashMap retmap = new HashMap();
                if (object != null) {
                    HashMap map = (HashMap)object;
                    String orderId = (String) map.get("orderId");
                    if (!TextUtils.isEmpty(orderId)){
                        AlvetixUtil.sendTradeNo(orderId);

                    }else {
                        Log.d("alvetixMethodChannel", "alvetixRequsetTrade:"+"没有orderId");
                    }

                }
            }

            @Override
            public void error(String s, @Nullable String s1, @Nullable Object o) {

            }

            @Override
            public void notImplemented() {

            }
        });
    }


        /**
         * Creates the channel on the engine's Dart executor and installs the handler for incoming
         * calls. Call this once the engine exists and before any outgoing request.
         */
        public void registrarMethodChannel(FlutterEngine flutterEngine) {
        methodChannel = new MethodChannel(flutterEngine.getDartExecutor(), "com.jaltetia.thirdSdk/alvetix");
        methodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {

            @Override
            public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
                String methodName = methodCall.method;
                // A call with no method name returns without answering result.
                if (TextUtils.isEmpty(methodName)) {
                    return;
                }
                // Both known cases read keys from this map, so Dart must send a map for them.
                HashMap<String, Object> arguments = (HashMap<String, Object>) methodCall.arguments;

                // Only the default branch answers result. The two known methods send no reply back
                // to Dart.
                switch (methodName) {
                    case "alvetixSetConfig":
                        String ipAddress = (String) arguments.get("ipAddress") ;
                        try {
                            AlvetixUtil.launchPage(ipAddress);
                        } catch (Exception e) {
                            // An address that is no URL leaves the ZK pages unconfigured.
                            e.printStackTrace();
                        }
                        break;
                    case "alvetixPushToComponet":

                        // The "phone" value becomes the first argument of startDevice.
                        String appid = (String) arguments.get("phone");
                        String mchid = (String) arguments.get("mchid");
                        // The balance must arrive as a Dart double and is narrowed to float, so
                        // for example 12.345678901 becomes about 12.345679.
                        Double balance = (Double) arguments.get("balance");
                        float  floabalance = balance.floatValue();
                        Integer pushType = (Integer) arguments.get("pushType");
                        AlvetixUtil.startDevice(appid,mchid,floabalance,pushType);
                        break;
                   default:
                        result.notImplemented();
                        break;

                }
            }


        });
    }
}
