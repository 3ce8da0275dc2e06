/*
 * Routes payment requests from Dart to one of five static payment helpers, chosen by method name.
 * Each helper gets the activity, the extData string and provider-specific fields taken from the
 * argument map. None of the handled cases replies to Dart; unknown names get notImplemented.
 */
package io.flutter.methodchannels;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Keep;

import df.AlipayHelper;

import ef.BankAbcPayHelper;

import analytics.AnalyticsInitializer;

import unionpay.UnionPayHelper;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import miniprogram.MiniProgramHelper;

import java.util.HashMap;

/**
 * 封装了flutter的支付和原生的关系
 */
@Keep
public class PayMethodChannel {
    Activity activity;

    public PayMethodChannel(Activity activity) {
        this.activity = activity;
    }

    /**
     * 注册通道
     *
     * @param flutterEngine
     */
    public void registrarMethodChannel(FlutterEngine  flutterEngine) {
        MethodChannel channel = new MethodChannel(flutterEngine.getDartExecutor(), "com.jaltetia.thirdSdk/pay");
        channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                String method = call.method;
                // An empty method name returns with no reply.
                if (TextUtils.isEmpty(method)) return;
                // The map is read as strings. A missing key passes null, and a non-string value
                // fails with ClassCastException where it is passed as a String.
                HashMap<String, String> par = (HashMap<String, String>) call.arguments;
                switch (method) {
                    case "wxpay":
                        // The WeChat-style fields are passed in a fixed order that must match the
                        // helper's parameters.
                        MiniProgramHelper.pay(activity,
                                par.get("extData")
                                , par.get("appId"),
                                par.get("nonceStr"),
                                par.get("packageValue"),
                                par.get("sign"),
                                par.get("partnerId"),
                                par.get("prepayId"),
                                par.get("timeStamp")
                        );
                        break;
                    case "alipay":
                        AlipayHelper.pay(activity, par.get("extData"),
                                par.get("orderInfo"));
                        break;
                    case "ccbnetpay":
                        // The ccbnetpay request is handled by AnalyticsInitializer.pay and takes
                        // its payload from the "params" key.
                        AnalyticsInitializer.pay(activity, par.get("extData"),par.get("params"));
                        break;
                    case "unionpay":
                        // unionpay passes five fields, with tn and mode last.
                        UnionPayHelper.pay(activity, par.get("extData"),par.get("spId"),
                                par.get("sysProvider"),par.get("tn"),par.get("mode"));
                        break;
                    case "bankABCpay":
                        BankAbcPayHelper.pay(activity, par.get("extData"),par.get("tokenID"));
                        break;
                    default:
                        result.notImplemented();
                        break;
                }

            }
        });
    }
}
