/*
 * Screen whose click handlers fire EventBus events and which shows received ZxlToKlEvent values in
 * a TextView. test2 starts a worker thread running run, which sends a message to a Handler bound
 * to the main thread. handleMessage starts a UnionPayHelper payment only when the message holds a
 * non-empty string. The activity registers itself with EventBus in onCreate and undoes this in
 * onDestroy.
 */
package com.jaltetia.zhixiaole;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sollator.sdk.databean.KlAdsEvent;
import com.sollator.sdk.databean.KlToZxlEvent;
import com.sollator.sdk.databean.KlToZxlTradeEvent;
import com.sollator.sdk.databean.ZxlToKlEvent;
import com.sollator.sdk.utils.LogUtils;

import unionpay.UnionPayHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TestActivity extends AppCompatActivity implements Handler.Callback, Runnable {

    public static final String TN_URL = "http://101.231.204.84:8091/sim/getacptn";
    public final String mode = "01";
    public TextView tvResult;
    public Handler handler = null;

    public static void start(Context context) {
        context.startActivity(new Intent(context, TestActivity.class));
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A null or empty value, such as the empty string that run sends, is ignored and no
        // payment starts.
        if (null == msg.obj || ((String) msg.obj).length() == 0) {

        } else {
            String tn = msg.obj.toString();
            UnionPayHelper.launchPay(this, null, null, null, tn, "");

        }
        // Returning false lets the Handler fall through to its own handleMessage as well.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // 测试TextView
        tvResult = (TextView) findViewById(R.id.tv);


        if (!EventBus.getDefault().o(this)) {
            EventBus.getDefault().v(this);
        }


        // The Handler is created on the main thread with this as its callback, so handleMessage
        // runs on the main thread even for messages sent from the worker thread in run.
        handler = new Handler(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().o(this)) {
            EventBus.getDefault().A(this);
        }
    }

    /**
     * MAIN delivery makes this method run on the main thread, where tvResult may be updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onZxlToKlEvent(ZxlToKlEvent event) {
        LogUtils.d(event == null ? "" : event.toString());
        if (null != event) {
            tvResult.setText(event.toString());
        }
    }

    @Override
    public void run() {
        String val = "";
        Message msg = handler.obtainMessage();
        msg.obj = val;
        handler.sendMessage(msg);
    }

    public void test1(View view) {
        KlToZxlEvent event = new KlToZxlEvent(0, 2);
        EventBus.getDefault().q(event);
    }

    public void test2(View view) {
        new Thread(this).start();
    }

    public void test3(View view) {
        KlToZxlTradeEvent event = new KlToZxlTradeEvent(0);
        EventBus.getDefault().t(event);
    }

    public void test4(View view) {
        KlAdsEvent adsEvent = new KlAdsEvent(3, 1);
        EventBus.getDefault().t(adsEvent);
    }
}
