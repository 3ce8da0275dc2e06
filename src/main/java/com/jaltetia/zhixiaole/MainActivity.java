/*
 * Main Flutter host activity that links the Flutter side with KailuEventManager, payment and ad
 * handling through EventBus. configureFlutterEngine adds all method channels and runs inside
 * super.onCreate. onCreate can then hand the Kailu channel to the KailuEventManager singleton and
 * register that manager with EventBus, and onDestroy undoes the registration. Pay and ad requests
 * from ZKPageDelegate run on the UI thread through AlvetixUtil, and static senders post recharge,
 * ad and trade events to EventBus.
 */
package com.jaltetia.zhixiaole;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import bridge.KailuEventManager;

import com.mivitro.zkpage.PageAds;
import com.mivitro.zkpage.ZKAdsPos;
import com.mivitro.zkpage.ZKPageType;
import com.mivitro.zkpage.ZKPayType;
import com.sollator.sdk.databean.KlAdsEvent;
import com.sollator.sdk.databean.ZxlToKlEvent;

import dialutil.DialUtil;

import app.alvetix.AlvetixUtil;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends BaseActivity {

    public KailuEventManager manager;

    /**
     * Static, so one value is shared by all instances; sendAdsEvent sets it.
     */
    public static boolean adsVisible = true;

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        //在这里注册所有MethodChannel
        Log.d("TAG", "configureFlutterEngine");
        registerMethodChannels(flutterEngine, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("TAG", "onCreate flutter_jump");
        // manager is looked up only once per instance, so the activity and the channel are bound
        // on the first onCreate.
        if (manager == null) {
            manager = KailuEventManager.getInstance();
            manager.setActivity(this);
            manager.setMethodChannel(kailuMethodChannel);
        }
        // v is called only when o returns false for the manager, and onDestroy calls A only when o
        // returns true, which keeps the two calls paired.
        if (manager != null && !EventBus.getDefault().o(manager)) {
            EventBus.getDefault().v(manager);
        }
        handleFlutterJump();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (manager != null && EventBus.getDefault().o(manager)) {
            EventBus.getDefault().A(manager);
        }
        DialUtil.destroy(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the launch intent, and handleFlutterJump
        // would read the old uri.
        setIntent(intent);
        Log.d("TAG", "onNewIntent flutter_jump");
        handleFlutterJump();
    }

    @Override
    public void onZKPageCallPay(final boolean isAuthenticate, @NonNull final ZKPageType id, @NonNull final ZKPayType type, @NonNull final Function1<? super String, Unit> callback) {
        // runOnUiThread runs the call at once when already on the UI thread, and otherwise posts
        // it there.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlvetixUtil.callPay(isAuthenticate, id, type, callback);
            }
        });
    }

    @Override
    public void onZKPageClickAds(@NonNull PageAds ads) {

    }

    @Override
    public void onZKPageReadAds(@NonNull final ZKAdsPos pos, @NonNull final Function1<? super PageAds, Unit> callback) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlvetixUtil.readAds(pos, callback);
            }
        });
    }

    public static void sendRechargeEvent() {
        Log.d("TAG", "sendRechargeEvent");
        EventBus.getDefault().t("recharge_success");
    }

    public static void sendAdsEvent(Map params) {
        // position must be an Integer in the map or the cast throws; a missing position throws a
        // NullPointerException on unboxing.
        KlAdsEvent adsEvent = new KlAdsEvent(1, (int) params.get("position"), (String) params.get("img_url"), params);
        String pageId = (String) params.get("link_url");

        // Only a link_url of "bannerAd" or "insertAd" sets adsVisible to true; null, empty or any
        // other value, "hidden" included, sets it to false.
        if (!TextUtils.isEmpty(pageId) && (pageId.equals("bannerAd") || pageId.equals("insertAd"))) {
            adsVisible = true;
        } else {
            adsVisible = false;
        }

        // For "hidden" the event is rebuilt with "hidden" as the image and null params, dropping
        // img_url; for example, {position:2, link_url:"hidden"} posts (1, 2, "hidden", null).
        if (!TextUtils.isEmpty(pageId) && pageId.equals("hidden")) {
            adsEvent = new KlAdsEvent(1, (int) params.get("position"), "hidden", null);
        }
        EventBus.getDefault().q(adsEvent);
    }

    public static void sendKaLuTradeNo(HashMap params) {
        Log.d("TAG", "sendKaLuTradeNo:" + (String) params.get("orderId"));
        // isSuccess must be stored as an Integer and orderId as a String, or the casts throw.
        ZxlToKlEvent adsEvent = new ZxlToKlEvent((int) params.get("isSuccess"), (String) params.get("orderId"));
        EventBus.getDefault().q(adsEvent);

    }
}
