/*
 * Second Flutter host activity that opens at a given route. It registers only the generated
 * plugins and the pay channel from BaseActivity, and its ZKPageDelegate methods have empty bodies,
 * so the pay and ad callbacks passed to them are not invoked here.
 */
package com.jaltetia.zhixiaole;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.mivitro.zkpage.ZKAdsPos;
import com.mivitro.zkpage.ZKPageType;
import com.mivitro.zkpage.ZKPayType;
import com.mivitro.zkpage.PageAds;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class Main2Activity extends BaseActivity {

    /**
     * FlutterActivity reads the "route" extra as the initial Flutter route; SINGLE_TOP delivers
     * the intent to onNewIntent of an instance already on top instead of creating another one.
     */
    public static void start(Context context, String route) {
        Intent intent = new Intent(context, Main2Activity.class);
        intent.setAction(Intent.ACTION_RUN);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("route", route);
        intent.putExtra("enableEvent", false);
        context.startActivity(intent);
    }

    @Override
    public void onZKPageCallPay(boolean isAuthenticate, @NonNull ZKPageType id, @NonNull ZKPayType type, @NonNull final Function1<? super String, Unit> callback) {

    }

    @Override
    public void onZKPageClickAds(@NonNull PageAds ads) {

    }

    @Override
    public void onZKPageReadAds(@NonNull final ZKAdsPos pos, @NonNull final Function1<? super PageAds, Unit> callback) {

    }
}
