/*
 * Shows the bill for a finished consume order and an ad slot. The order time, unit price and
 * charged amount come from a serialized record passed in the launching intent, and the balance
 * comes from user info stored in preferences. onCreate registers with EventBus, fills the views,
 * then posts an ad request. onKlAdsEvent stores each event it receives and has AdsHelper render it
 * into the drag button. Tapping that button posts a new event built from the stored one.
 */
package com.sollator.sdk.ui.drink;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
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

public class DrinkBillActivity extends BaseActivity implements View.OnClickListener {

    public TextView titleTv;
    public TextView orderTimeTv;
    public TextView perMoneyTv;
    public TextView actualMoneyTv;
    public TextView accountMoneyTv;
    public DragImageButton advImageButton;
    public LinearLayout advLayout;

    public PublicPostConsumeData consumeData;
    /**
     * Set only by onKlAdsEvent; the ad-button click reads its ads dictionary, so that click needs
     * an event to have arrived first.
     */
    public KlAdsEvent adsEvent;


    private void initData() {

        // adminPrefs and userInfo are inherited fields assigned here; initView reads userInfo, so
        // this must run before it.
        adminPrefs = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        userInfo = AccountHelper.readUserInfo(adminPrefs);

        // Assumes the intent carries extras holding a PublicPostConsumeData under "consumedata".
        consumeData = (PublicPostConsumeData) getIntent().getExtras().getSerializable("consumedata");

    } // initData


    private void initView() {

        titleTv = findViewById(R.id.drink_bill_title_tv);
        orderTimeTv = findViewById(R.id.drink_bill_order_time_tv);
        perMoneyTv = findViewById(R.id.drink_bill_order_per_money_tv); // 单价
        actualMoneyTv = findViewById(R.id.drink_bill_order_actual_money_tv);// 本次使用实际金额
        accountMoneyTv = findViewById(R.id.drink_bill_order_account_money_tv);// 账户余额
        advImageButton = findViewById(R.id.drink_bill_adv_iv);
        advLayout = findViewById(R.id.drink_bill_adv_layout);

        findViewById(R.id.drink_bill_back_tv).setOnClickListener(this);
        findViewById(R.id.drink_bill_back_btn).setOnClickListener(this);
        advImageButton.setOnClickListener(this);

        orderTimeTv.setText(consumeData.data.getFishTime());

        perMoneyTv.setText(AccountHelper.formatMoney(consumeData.data.getPerMoney(), getString(R.string.yuan)));

        actualMoneyTv.setText(AccountHelper.formatMoney(consumeData.data.getUpMoney(), getString(R.string.yuan)));

        // Shows the sum of paid and given money, e.g. 10 + 2 passes 12 to formatMoney with the
        // yuan1 suffix.
        accountMoneyTv.setText(AccountHelper.formatMoney(userInfo.accountMoney + userInfo.accountGivenMoney, getString(R.string.yuan1)));
    }

    /**
     * 投放广告间事件
     */
    private void postAdsEvent() {
        // Local variable shadowing the field; the field is filled only when a reply reaches
        // onKlAdsEvent.
        KlAdsEvent adsEvent = new KlAdsEvent(0, 6);
        EventBus.getDefault().post(adsEvent);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.drink_bill_back_tv) {
            finish();
        } else if (v.getId() == R.id.drink_bill_back_btn) {
            finish();
        } else if (v.getId() == R.id.drink_bill_adv_iv) {
            // Reuses the second argument 6 and the dictionary from the last received event, with 2
            // as the first argument.
            KlAdsEvent adsEvent = new KlAdsEvent(2, 6, this.adsEvent.getAdsDic());
            EventBus.getDefault().post(adsEvent);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drink_bill);

        StatusBarUtil2.setStatusColor(this, false, true, R.color.white);

        // Registered before postAdsEvent runs so that a reply event can reach onKlAdsEvent.
        EventBus.getDefault().register(this);
        initData();
        initView();

        postAdsEvent();
    } // onCreate


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Releases the interstitial ad along with the activity.
        AdsHelper.getInstance().destroyInterstitialAd();
    }

    /**
     * MAIN mode delivers on the main thread, so the handler can update advImageButton whichever
     * thread posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKlAdsEvent(KlAdsEvent klAdsEvent) {
        // A null event is logged as an empty string.
        LogUtils.d(klAdsEvent == null ? "" : klAdsEvent.toString());

        adsEvent = klAdsEvent;
        AdsHelper.getInstance().showInterstitialImage(this, advImageButton, adsEvent, 6);
    }
}
