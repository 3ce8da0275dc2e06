/*
 * Shows the bill of the latest washing order for the MAC passed in "DEVICE_MAC", plus an ad image.
 * onCreate runs initData (account and MAC), then initView, then postAdsEvent. initView binds the
 * views, shows the balance and starts loadOrderByMac. The order request runs on OkHttp's thread
 * and hops to the UI thread before touching any view. Ad content arrives through onKlAdsEvent,
 * which keeps the event that the ad-image click later reuses.
 */
package com.sollator.sdk.ui.wash;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import helper.AccountHelper;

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

import app.ads.AdsHelper;
import app.sdk.SdkGlobals;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WashingBillActivity extends BaseActivity implements View.OnClickListener{
    public TextView titleText, orderTimeText, modelText, actualMoneyText, accountMoneyText;

    public Button backButton;
    public DragImageButton advImage;
    public LinearLayout advLayout;

    public String deviceMac;
    /**
     * Last KlAdsEvent delivered to onKlAdsEvent. postAdsEvent and onClick build their own local
     * events and never assign this field.
     */
    public KlAdsEvent adsEvent;

    private void initData(){
        adminPrefs = getSharedPreferences("adminInfo", MODE_PRIVATE);
        userInfo = AccountHelper.readUserInfo(adminPrefs);
        deviceMac = getIntent().getStringExtra("DEVICE_MAC");
    }

    private void initView(){
        titleText = findViewById(R.id.washing_bill_title_tv);
        orderTimeText = findViewById(R.id.washing_bill_order_time_tv);
        modelText = findViewById(R.id.washing_bill_model_tv);
        actualMoneyText = findViewById(R.id.washing_bill_order_actual_money_tv);
        accountMoneyText = findViewById(R.id.washing_bill_order_account_money_tv);
        backButton = findViewById(R.id.washing_bill_back_btn);
        advImage = findViewById(R.id.washing_bill_adv_iv);
        advLayout = findViewById(R.id.washing_bill_adv_layout);

        findViewById(R.id.washing_bill_back_tv).setOnClickListener(this);
        backButton.setOnClickListener(this);
        advImage.setOnClickListener(this);

        // The balance shown is accountMoney plus accountGivenMoney. For example, 500 and 100 go to
        // formatMoney as 600, with the yuan1 string as suffix.
        accountMoneyText.setText(AccountHelper.formatMoney(userInfo.accountMoney + userInfo.accountGivenMoney, getString(R.string.yuan1)));
        // The order request starts from initView, so it runs after initData has set deviceMac and
        // userInfo.
        loadOrderByMac(deviceMac);
    }

    private void postAdsEvent(){
        KlAdsEvent adsEvent = new KlAdsEvent(0, 2);
        EventBus.f().q(adsEvent);
    }

    /**
     * 获取mac地址的洗衣房订单
     * @param mac String
     */
    private void loadOrderByMac(String mac){
        // The dialog is kept in secondaryDialog so both callbacks can dismiss it; each callback
        // checks it for null first.
        secondaryDialog = GlobalTools.getInstance().showDailog(this,"加载..");

        // Every query value comes from userInfo or SdkGlobals, except deviceMac, which is sent
        // exactly as received from the intent.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(AccountHelper.baseUrl + "order/byMac").newBuilder();
        httpBuilder.addQueryParameter("deviceMac", mac);
        httpBuilder.addQueryParameter("projectId", String.valueOf(userInfo.projectId));
        httpBuilder.addQueryParameter("telPhone", String.valueOf(userInfo.telPhone));
        httpBuilder.addQueryParameter("loginCode", userInfo.loginCode);
        httpBuilder.addQueryParameter("phoneSystem", "android");
        httpBuilder.addQueryParameter("version", SdkGlobals.version);
        Request httpRequest = new Request.Builder().url(httpBuilder.build()).get().build();
        Call httpCall = httpClient.newCall(httpRequest);
        httpCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (secondaryDialog != null){
                            secondaryDialog.dismiss();
                        }
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response httpResponse) throws IOException {
                // The body is read here on OkHttp's callback thread, since string() is blocking
                // I/O and can be read only once; the runnable uses the saved text.
                final String orderResult = httpResponse.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (secondaryDialog != null){
                            secondaryDialog.dismiss();
                        }

                        // Views change only for HTTP 200 with errorCode "0" and non-null data; any
                        // other reply just leaves the dialog dismissed.
                        if (httpResponse.code() == 200){
                            Gson parser = new Gson();
                            OrderByMacResponse orderByMacResponse = parser.fromJson(orderResult, OrderByMacResponse.class);
                            if (orderByMacResponse.getErrorCode().equals("0")) {
                                if (orderByMacResponse.data != null) {
                                    orderTimeText.setText(orderByMacResponse.data.getConsumeDate());
                                    modelText.setText(orderByMacResponse.data.getTypeName());
                                    // getMoney() is a string parsed with Integer.parseInt before
                                    // formatting, so it must hold a plain integer such as "350".
                                    actualMoneyText.setText(AccountHelper.formatMoney(Integer.parseInt(orderByMacResponse.data.getMoney()), getString(R.string.yuan1)));
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view){
        if (view.getId() == R.id.washing_bill_back_tv){
            finish();
        }else if (view.getId() == R.id.washing_bill_back_btn){
            finish();
        }else if (view.getId() == R.id.washing_bill_adv_iv){
            // Builds a KlAdsEvent(2, 2) carrying the ads dictionary of the event last stored by
            // onKlAdsEvent.
            KlAdsEvent adsEvent = new KlAdsEvent(2, 2, this.adsEvent.getAdsDic());
            EventBus.f().q(adsEvent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_washing_bill);
        StatusBarUtil2.setStatusColor(this, false, true, R.color.white);
        EventBus.f().v(this);
        initData();
        initView();

        postAdsEvent();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Pairs with the EventBus call in onCreate, and releases the interstitial ad from
        // AdsHelper as the page closes.
        EventBus.f().A(this);
        AdsHelper.getInstance().destroyInterstitialAd();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKlAdsEvent(KlAdsEvent adsEvent){
        LogUtils.d((adsEvent == null ? "" : adsEvent.toString()));
        this.adsEvent = adsEvent;
        AdsHelper.getInstance().showInterstitialImage(this, advImage, this.adsEvent, 2);
    }
}
