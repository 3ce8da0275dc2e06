/*
 * Shows the last order of a blower device found by MAC, together with the account balance and an
 * interstitial ad. onCreate reads the user info from the "adminInfo" preferences and the MAC from
 * the DEVICE_MAC extra. It then fills the views, requests order/byMac, and posts an ad request
 * event. The ad reply comes back through onKlAdsEvent on the main thread and is stored for the ad
 * button's click. The order call is kept in billCall so onDestroy can cancel it, and both
 * callbacks stop early once the call is cancelled.
 */
package com.sollator.sdk.ui.blower;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import helper.AccountHelper;

import ui.dialog.SpinnerDialog;

import app.ads.AdsHelper;
import app.sdk.SdkGlobals;

import com.google.gson.Gson;
import com.sollator.sdk.R;
import com.sollator.sdk.base.BaseActivity;
import com.sollator.sdk.databean.KlAdsEvent;
import com.sollator.sdk.response.OrderByMacResponse;
import com.sollator.sdk.utils.GlobalTools;
import com.sollator.sdk.utils.LogUtils;
import com.sollator.sdk.utils.StatusBarUtil2;
import com.sollator.sdk.widget.DragImageButton;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 吹风机账单页
 */
public class BlowerBillActivity extends BaseActivity implements View.OnClickListener {

    public TextView titleTv;
    public TextView orderTimeTv;
    public TextView modelTv;
    public TextView actualMoneyTv;
    public TextView accountMoneyTv;
    public Button backButton;
    /**
     * Taken from the DEVICE_MAC extra; it is null when the extra is absent.
     */
    public String deviceMac;
    public DragImageButton advImageButton;
    public LinearLayout advLayout;
    /**
     * Null until onKlAdsEvent has run; the ad click reads its ads dictionary.
     */
    public KlAdsEvent adsEvent;
    /**
     * Kept only so onDestroy can cancel an order request that is still pending.
     */
    private Call billCall;

    /**
     * 尝试获取一个KlAdsEvent事件
     */
    private void postAdsEvent() {
        // Posts a request event whose reply is expected in onKlAdsEvent; 8 is the same second
        // value used in the click event and showInterstitialImage.
        KlAdsEvent adsEvent = new KlAdsEvent(0, 8);
        EventBus.getDefault().post(adsEvent);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // userInfo is loaded here because initView and loadBillByMac read it, so initData must
        // come before initView.
        adminPrefs = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        userInfo = AccountHelper.readUserInfo(adminPrefs);
        deviceMac = getIntent().getStringExtra("DEVICE_MAC");
    }

    /**
     * 初始化View
     */
    private void initView() {
        titleTv = (TextView) findViewById(R.id.blower_bill_title_tv);
        orderTimeTv = (TextView) findViewById(R.id.blower_bill_order_time_tv);
        modelTv = (TextView) findViewById(R.id.blower_bill_model_tv);
        actualMoneyTv = (TextView) findViewById(R.id.blower_bill_order_actual_money_tv);
        accountMoneyTv = (TextView) findViewById(R.id.blower_bill_order_account_money_tv);
        backButton = (Button) findViewById(R.id.blower_bill_back_btn);
        advImageButton = (DragImageButton) findViewById(R.id.blower_bill_adv_iv);
        advLayout = (LinearLayout) findViewById(R.id.blower_bill_adv_layout);

        findViewById(R.id.blower_bill_back_tv).setOnClickListener(this);
        backButton.setOnClickListener(this);
        advImageButton.setOnClickListener(this);

        // The balance is accountMoney plus accountGivenMoney, formatted with the yuan1 string.
        accountMoneyTv.setText(AccountHelper.formatMoney(userInfo.accountMoney + userInfo.accountGivenMoney, getString(R.string.yuan1)));

        loadBillByMac(deviceMac);
    }

    /**
     * 查询订单
     */
    public final void loadBillByMac(final String mac) {
        // The dialog is stored in secondaryDialog, and both callbacks close it through the static
        // getters.
        secondaryDialog = GlobalTools.getInstance().showDailog(this, "加载..");
        HttpUrl.Builder builder = HttpUrl.parse(AccountHelper.baseUrl + "order/byMac").newBuilder();
        builder.addQueryParameter("deviceMac", mac);
        builder.addQueryParameter("projectId", String.valueOf(userInfo.projectId));
        builder.addQueryParameter("telPhone", String.valueOf(userInfo.telPhone));
        builder.addQueryParameter("loginCode", userInfo.loginCode);
        builder.addQueryParameter("phoneSystem", "android");
        builder.addQueryParameter("version", SdkGlobals.version);

        final Request request = new Request.Builder().url(builder.build()).get().build();
        billCall = httpClient.newCall(request);
        billCall.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Once onDestroy has cancelled the call, the callback returns without
                        // touching the dialog.
                        if (call.isCanceled()) return;
                        if (getLoadingDialogIfShown(BlowerBillActivity.this) != null)
                            getLoadingDialogToDismiss(BlowerBillActivity.this).dismiss();
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response a) throws IOException {
                // The body is read on the OkHttp thread before switching to the UI thread.
                final String b = a.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Returning after cancellation keeps the callback away from a destroyed
                        // activity's views.
                        if (call.isCanceled()) return;
                        if (getLoadingDialogIfShowing(BlowerBillActivity.this) != null)
                            getLoadingDialogToHide(BlowerBillActivity.this).dismiss();

                        // Only HTTP 200 is parsed; any other status just closes the dialog.
                        if (a.code() == 200) {
                            OrderByMacResponse response = new Gson().fromJson(b, OrderByMacResponse.class);
                            // Views are filled only when errorCode is "0" and data is non-null.
                            if (response.getErrorCode().equals("0") && response.data != null) {
                                getOrderTimeTextView(BlowerBillActivity.this).setText(response.data.getConsumeDate());
                                getModelTextView(BlowerBillActivity.this).setText(response.data.getTypeName());
                                // The money string goes through Integer.parseInt, so a non-integer
                                // value throws NumberFormatException on the UI thread; an integer
                                // is formatted with the yuan1 suffix.
                                getActualMoneyTextView(BlowerBillActivity.this).setText(
                                        AccountHelper.formatMoney(
                                                Integer.parseInt(response.data.getMoney()),
                                                getString(R.string.yuan1)));
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.blower_bill_back_tv) {
            finish();
        } else if (v.getId() == R.id.blower_bill_back_btn) {
            finish();
        } else if (v.getId() == R.id.blower_bill_adv_iv) {
            // Builds a click event from the stored ad's dictionary, which needs adsEvent to have
            // been set by onKlAdsEvent.
            KlAdsEvent adsEvent1 = new KlAdsEvent(2, 8, adsEvent.getAdsDic());
            EventBus.getDefault().post(adsEvent1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blower_bill);
        StatusBarUtil2.setStatusColor(this, false, true, R.color.white);
        // Registration comes before postAdsEvent so that a reply posted back can reach
        // onKlAdsEvent.
        EventBus.getDefault().register(this);
        initData();
        initView();
        postAdsEvent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancels the pending order call so its callbacks return early, then frees the
        // interstitial ad.
        if (billCall != null) billCall.cancel();
        AdsHelper.getInstance().destroyInterstitialAd();
    }

    /**
     * 收到广告通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKlAdsEvent(KlAdsEvent event) {
        // A null event is logged as an empty string but is still stored and passed to
        // showInterstitialImage.
        LogUtils.d(event == null ? "" : event.toString());
        adsEvent = event;
        AdsHelper.getInstance().showInterstitialImage(this, advImageButton, adsEvent, 8);
    }

    /**
     * Static accessors used from the anonymous callbacks. The four dialog getters below all return
     * the same secondaryDialog.
     */
    public static TextView getModelTextView(BlowerBillActivity blowerBillActivity) {
        return blowerBillActivity.modelTv;
    }

    public static TextView getActualMoneyTextView(BlowerBillActivity blowerBillActivity) {
        return blowerBillActivity.actualMoneyTv;
    }

    public static TextView getOrderTimeTextView(BlowerBillActivity blowerBillActivity) {
        return blowerBillActivity.orderTimeTv;
    }

    public static SpinnerDialog getLoadingDialogIfShowing(BlowerBillActivity blowerBillActivity) {
        return blowerBillActivity.secondaryDialog;
    }

    public static SpinnerDialog getLoadingDialogToHide(BlowerBillActivity blowerBillActivity) {
        return blowerBillActivity.secondaryDialog;
    }

    public static SpinnerDialog getLoadingDialogIfShown(BlowerBillActivity blowerBillActivity) {
        return blowerBillActivity.secondaryDialog;
    }

    public static SpinnerDialog getLoadingDialogToDismiss(BlowerBillActivity blowerBillActivity) {
        return blowerBillActivity.secondaryDialog;
    }
}
