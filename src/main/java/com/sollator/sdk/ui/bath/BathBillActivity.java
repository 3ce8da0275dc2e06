/*
 * Shows the bill for a finished shower order. The order comes from a PublicPostConsumeData passed
 * as the "consumedata" extra, and the balance comes from the "adminInfo" preferences. It fills in
 * the finish time, the unit price, the amount charged and the current balance. Around that, it
 * runs an ad exchange through EventBus: the activity passes itself to EventBus.f().v on create and
 * to EventBus.f().A on destroy. requestAds hands out a KlAdsEvent(0, 4). onKlAdsEvent stores each
 * incoming event and shows it as an interstitial image on advButton. Tapping that button sends
 * back the stored event's ads dictionary.
 */
package com.sollator.sdk.ui.bath;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import helper.AccountHelper;

import com.sollator.sdk.R;
import com.sollator.sdk.base.BaseActivity;
import com.sollator.sdk.databean.KlAdsEvent;
import com.sollator.sdk.response.PublicPostConsumeData;
import com.sollator.sdk.utils.LogUtils;
import com.sollator.sdk.utils.StatusBarUtil2;
import com.sollator.sdk.widget.DragImageButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.ads.AdsHelper;

/**
 * 描述	      热水淋浴账单界面 (账单界面)
 */
public class BathBillActivity extends BaseActivity implements View.OnClickListener {

    public TextView titleTv;
    public TextView orderTimeTv;
    public TextView perMoneyTv, actualMoneyTv, accountMoneyTv;
    public Button backBtn;

    public DragImageButton advButton;
    public LinearLayout advLayout;

    public PublicPostConsumeData consumeData;
    public KlAdsEvent adsEvent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen from sleeping while the bill is displayed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_bath_bill);
        StatusBarUtil2.setStatusColor(this, false, true, R.color.white);

        EventBus.f().v(this);

        initData();
        initView();

        requestAds();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the EventBus.f().v call in onCreate; the interstitial held by the AdsHelper
        // singleton is released after it.
        EventBus.f().A(this);
        AdsHelper.getInstance().destroyInterstitialAd();
    }

    private void initData() {
        adminPrefs = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        userInfo = AccountHelper.readUserInfo(adminPrefs);
        // Precondition: the intent must carry extras with a PublicPostConsumeData under
        // "consumedata". initView dereferences both the object and its data field without checks.
        consumeData = (PublicPostConsumeData) getIntent().getExtras().getSerializable("consumedata");
    }

    private void initView() {
        titleTv = findViewById(R.id.bath_bill_title_tv);
        orderTimeTv = findViewById(R.id.bath_bill_order_time_tv);
        perMoneyTv = findViewById(R.id.bath_bill_order_per_money_tv);
        actualMoneyTv = findViewById(R.id.bath_bill_order_actual_money_tv);
        accountMoneyTv = findViewById(R.id.bath_bill_order_account_money_tv);
        backBtn = findViewById(R.id.bath_bill_back_btn);
        advButton = findViewById(R.id.bath_bill_adv_iv);
        advLayout = findViewById(R.id.bath_bill_adv_layout);

        findViewById(R.id.bath_bill_back_tv).setOnClickListener(this);
        findViewById(R.id.bath_bill_back_btn).setOnClickListener(this);
        advButton.setOnClickListener(this);

        orderTimeTv.setText(consumeData.data.getFishTime());
        // Amounts are formatted with the yuan1 string resource appended as the unit.
        perMoneyTv.setText(AccountHelper.formatMoney(consumeData.data.getPerMoney(), getString(R.string.yuan1)));
        actualMoneyTv.setText(AccountHelper.formatMoney(consumeData.data.getUpMoney(), getString(R.string.yuan1)));
        // The balance is account money plus given money, the same sum MainUseActivity shows.
        accountMoneyTv.setText(AccountHelper.formatMoney(userInfo.accountMoney + userInfo.accountGivenMoney, getString(R.string.yuan1)));
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bath_bill_back_tv) {
            finish();
        } else if (view.getId() == R.id.bath_bill_back_btn) {
            finish();
        } else if (view.getId() == R.id.bath_bill_adv_iv) {
            // Builds the outgoing event from the ads dictionary of the last event stored by
            // onKlAdsEvent. It reuses the same 4 that requestAds and showInterstitialImage use.
            KlAdsEvent adsEvent = new KlAdsEvent(2, 4, this.adsEvent.getAdsDic());
            EventBus.f().q(adsEvent);
        }
    }

    // 响应eventbus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKlAdsEvent(KlAdsEvent adsEvent) {
        // The null check only guards the log line; the event is stored and passed on unchanged.
        LogUtils.d(adsEvent == null ? "" : adsEvent.toString());
        this.adsEvent = adsEvent;

        // Passes the same 4 as requestAds, together with advButton as the view to fill.
        AdsHelper.getInstance().showInterstitialImage(this, advButton, adsEvent, 4);
    }

    /**
     * 请求广告
     */
    public final void requestAds() {
        // The 4 here matches the value used in onClick and onKlAdsEvent in this class.
        KlAdsEvent adsEvent = new KlAdsEvent(0, 4);
        EventBus.f().q(adsEvent);
    }
}
