/*
 * Drives one network-connected washer session on screen: it checks the device status, lets the
 * user pick a wash model, places the order and then shows the running wash. On start it binds the
 * MQTT service for this user's topic and calls requestStatus; the model picker returns through
 * onNewIntent, which calls startOrder. A successful order starts a short countdown. An MQTT result
 * in setMessage cancels that countdown, and if none arrives the countdown falls back to
 * requestStatus. The fields modelInfo, tradeNo, countdown and loadStatus carry state between these
 * callbacks, and the EventBus events "time_over" and the bind messages end the screen.
 */
package com.sollator.sdk.ui.wash;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.sollator.sdk.R;
import com.sollator.sdk.base.BaseActivity;
import com.sollator.sdk.databean.DeviceInfo;
import com.sollator.sdk.databean.KlAdsEvent;
import com.sollator.sdk.databean.KlToZxlEvent;
import com.sollator.sdk.databean.SnWasherMqttBean;
import com.sollator.sdk.databean.UserInfo;
import com.sollator.sdk.databean.WashingModelInfo;
import com.sollator.sdk.mqtt.IGetMessageCallBack;
import com.sollator.sdk.mqtt.MQTTService;
import com.sollator.sdk.mqtt.MqttServiceConnection;
import com.sollator.sdk.response.PublicGetData;
import com.sollator.sdk.response.SnWasherResponse;
import com.sollator.sdk.response.SnWasherStatusResponse;
import com.sollator.sdk.ui.H5Activity;
import com.sollator.sdk.utils.DeviceInfoManager;
import com.sollator.sdk.utils.GlobalTools;
import com.sollator.sdk.utils.HideControl;
import com.sollator.sdk.utils.LogUtils;
import com.sollator.sdk.utils.OnMultiClickListener;
import com.sollator.sdk.utils.PermissionUtils;
import com.sollator.sdk.utils.StatusBarUtil2;
import com.sollator.sdk.widget.DragImageButton;
import com.sollator.sdk.widget.Effectstype;
import com.sollator.sdk.widget.TimeView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.ads.AdsHelper;
import helper.AccountHelper;
import app.sdk.SdkGlobals;
import haier.HaierConfig;

/**
 * Receives view clicks through onClick and MQTT pushes through setMessage. adminPrefs, userInfo,
 * httpClient, alertDialog and appContext are used here but come from BaseActivity.
 */
public class WashingNetActivity extends BaseActivity implements View.OnClickListener , IGetMessageCallBack {
    public TextView titleView;
    public ImageView stateImage;
    public ImageView washingImage;
    public LinearLayout startingLayout;
    public LinearLayout retryLayout;
    public LinearLayout modelLayout;
    public Button rechargeButton;
    public TimeView timeView;
    public TextView locationView;
    public TextView modelView;
    public TextView remainMoneyView;
    public ProgressBar progressBar;

    public DragImageButton adsButton;
    public LinearLayout adsLayout;
    public LinearLayout refreshLayout;

    /**
     * Recreated each time restartHideTimer runs; onDestroy ends only the latest instance.
     */
    public HideControl hideControl;
    /**
     * Last ads event received through onKlAdsEvent. The ads button click reads getAdsDic from it,
     * so it is unset until such an event has been delivered.
     */
    public KlAdsEvent adsEvent;
    /**
     * Bound in initData and unbound in onDestroy; its callback is this activity's setMessage.
     */
    public MqttServiceConnection mqttConnection;

    /**
     * modelName and perMoney keep the values of the last startWashing call so that the "time_over"
     * event can pass them to openBillActivity.
     */
    public String modelName;
    public int perMoney;

    /**
     * Created on the main thread in a field initializer, so the countdown runs on the UI thread.
     */
    public final Handler handler = new Handler();

    public DeviceInfo deviceInfo;
    public WashingModelInfo modelInfo;
    /**
     * Order number that the model picker supplies through onNewIntent; it is sent as trade_no by
     * startOrder and passed on to WashingBtActivity.
     */
    public String tradeNo;
    /**
     * Read from the IS_BIND_ALREADY extra. When true, an idle status response goes straight to
     * model selection instead of showing the idle view.
     */
    public boolean bindAlready = false;

    /**
     * Seconds left before the order result is polled again; set to 5 or 8 by startCountdown.
     */
    public int countdown;
    /**
     * Ticks once per second on handler. Each run decrements first and then tests for zero, so it
     * is posted again until the count reaches zero, and at zero it calls requestStatus once and
     * stops.
     */
    public final Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdown--;
            // Example: starting from 5, the runs at 0, 1, 2, 3 and 4 seconds leave 4, 3, 2, 1 and
            // 0, so the status poll fires about 4 seconds after startCountdown.
            if(countdown == 0){
                requestStatus();
            }else{
                handler.postDelayed(countdownRunnable, 1000);
            }
        }
    };

    /**
     * Checked by the state image click, which opens model selection only when this is 0; a status
     * response with error code 0 sets it to 0.
     */
    public int loadStatus;
    /**
     * 1 when DeviceInfoManager.isHaierDevice accepts deviceInfo, otherwise 0. It selects the order
     * URL and the countdown length.
     */
    public int haierDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_washing_using);

        StatusBarUtil2.setStatusColor(this, false, true, R.color.color_ffd022);

        // Registered here and unregistered in onDestroy, so the String and KlAdsEvent subscribers
        // only receive events while the activity exists.
        EventBus.getDefault().register(this);

        initData();
        initView();
    }

    private void initData(){
        // userInfo must be loaded before anything else, because the MQTT ids and every request
        // body use telPhone and loginCode.
        adminPrefs = this.getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        userInfo = AccountHelper.readUserInfo(adminPrefs);

        // Without extras deviceInfo stays null, and requestStatus would then fail on
        // deviceInfo.snCode.
        if(getIntent().getExtras() != null)
        {
            deviceInfo = (DeviceInfo) getIntent().getExtras().getSerializable("KEY_DEVICE_INFO");
            bindAlready = getIntent().getBooleanExtra("IS_BIND_ALREADY", false);
        }

        // Computed once; later code only compares it with 1.
        haierDevice = DeviceInfoManager.isHaierDevice(deviceInfo) ? 1 : 0;

        mqttConnection = new MqttServiceConnection();
        Intent intent = new Intent(this, MQTTService.class);
        mqttConnection.setCallBack(this);
        // The client id and the topic are both built from the user's phone number, so each
        // signed-in user listens on its own downRate topic.
        mqttConnection.setServerUri("android_"+userInfo.telPhone);
        mqttConnection.setTopics(new String[]{"downRate_" + userInfo.telPhone});
        // BIND_AUTO_CREATE starts the service if needed; messages then arrive through setMessage
        // via the callback set above.
        bindService(intent, mqttConnection, Context.BIND_AUTO_CREATE);

        // This is a local variable that only sends the ads request, with codes 0 and 1. The
        // adsEvent field is filled later by onKlAdsEvent.
        KlAdsEvent adsEvent = new KlAdsEvent(0, 1);
        EventBus.getDefault().post(adsEvent);
    }

    private void initView(){
        titleView = (TextView)findViewById(R.id.washing_using_title_tv);
        stateImage = (ImageView) findViewById(R.id.washing_using_state_iv);
        washingImage = (ImageView) findViewById(R.id.washing_using_iv);
        startingLayout = (LinearLayout) findViewById(R.id.washing_using_starting_layout);
        retryLayout = (LinearLayout) findViewById(R.id.washing_using_retry_layout);
        modelLayout = (LinearLayout) findViewById(R.id.washing_using_model_layout);
        rechargeButton = (Button) findViewById(R.id.washing_using_recharge_btn);
        timeView = (TimeView)findViewById(R.id.washing_using_time_view);
        locationView = (TextView) findViewById(R.id.washing_using_location_tv);
        modelView = (TextView)findViewById(R.id.washing_using_model_tv);
        remainMoneyView = (TextView)findViewById(R.id.washing_using_remain_money_tv);

        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        adsButton = (DragImageButton) findViewById(R.id.washing_using_adv_iv);
        adsLayout = (LinearLayout) findViewById(R.id.washing_using_adv_layout);

        stateImage.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        retryLayout.setOnClickListener(this);
        adsButton.setOnClickListener(this);
        findViewById(R.id.washing_using_back_tv).setOnClickListener(this);
        findViewById(R.id.washing_using_question_tv).setOnClickListener(this);

        refreshLayout = (LinearLayout) findViewById(R.id.washing_using_refresh_layout);

        // OnMultiClickListener is used so repeated taps do not fire several requests at once.
        refreshLayout.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // With a chosen model and a non-empty tradeNo the order is sent again. With a
                // model but no tradeNo nothing happens, and with no model the status is polled
                // again.
                if(modelInfo!=null){
                    if(!TextUtils.isEmpty(tradeNo)){
                        startOrder(String.valueOf(modelInfo.getTypeId()));
                    }
                }else{
                    requestStatus();
                }
            }
        });

        if(!TextUtils.isEmpty(userInfo.projectName)){
            titleView.setText(userInfo.projectName);
        }

        // Joins the non-empty location names with "-", e.g. names A, B, C give "A-B-C". If the
        // last name is empty, a trailing "-" remains, e.g. "A-B-".
        if(deviceInfo != null){
            StringBuilder temp = new StringBuilder();
            if (!TextUtils.isEmpty(deviceInfo.LDName)) {
                temp.append(deviceInfo.LDName).append("-");
            }
            if (!TextUtils.isEmpty(deviceInfo.LCName)) {
                temp.append(deviceInfo.LCName).append("-");
            }
            if (!TextUtils.isEmpty(deviceInfo.FJName)) {
                temp.append(deviceInfo.FJName);
            }
            locationView.setText(temp.toString());
        }

        // The balance shown is the paid balance plus the given balance, e.g. 10 + 2 is formatted
        // as 12 with the yuan unit string.
        remainMoneyView.setText(AccountHelper.formatMoney(userInfo.accountMoney+userInfo.accountGivenMoney, getString(R.string.yuan1)));

        // First status check; it needs the views above because it shows the progress bar.
        requestStatus();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // The countdown callbacks are removed so that a pending tick cannot call requestStatus
        // after the activity is gone.
        unbindService(mqttConnection);
        handler.removeCallbacks(countdownRunnable);

        EventBus.getDefault().unregister(this);
        timeView.stopTimer();

        if(hideControl != null){
            hideControl.endHideTimer();
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.washing_using_back_tv) {
            finish();
        } else if (v.getId() == R.id.washing_using_state_iv) {
            // Model selection is only allowed after a status response has marked the device idle.
            if(loadStatus == 0){
                openModelSelect();
            }
        } else if (v.getId() == R.id.washing_using_retry_layout) {
            // the retry layout has no action of its own
        } else if (v.getId() == R.id.washing_using_question_tv) {
            startActivity(new Intent(appContext, H5Activity.class));
        }else if (v.getId() == R.id.washing_using_recharge_btn) {
            KlToZxlEvent goInfoEvent = new KlToZxlEvent(1, 2);
            EventBus.getDefault().post(goInfoEvent);
        }else if (v.getId() == R.id.washing_using_adv_iv) {
            // Sends the ads click with the dictionary from the last received ads event, using
            // codes 2 and 1.
            KlAdsEvent adsEvent = new KlAdsEvent(2, 1, this.adsEvent.getAdsDic());
            EventBus.getDefault().post(adsEvent);
        }
    }

    private void openModelSelect(){
        Intent intent = new Intent(appContext, WashingSelectModelActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_DEVICE_INFO", deviceInfo);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Handles string events posted by other screens. No thread mode is given, so it runs on the
     * posting thread.
     */
    @Subscribe
    public void onevetMsg(String msg) {
        // The wash timer has run out, so the screen moves to the bill screen and closes.
        if (msg.equals("time_over")) {
            openBillActivity(modelName, perMoney);
        }else if(msg.equals("WASH_BLE_BIND") || msg.equals("WASH_BT_BIND")){
            if(!isFinishing()){
                finish();
            }
        }else if(msg.equals("recharge_success")){
            loadUserInfo2();
        }else if(msg.equals("money_change")){
            userInfo = AccountHelper.readUserInfo(adminPrefs);
            remainMoneyView.setText(AccountHelper.formatMoney(userInfo.accountMoney+userInfo.accountGivenMoney, getString(R.string.yuan1)));
        }
    }

    /**
     * Switches to the washing layout: the animated washing image and model row are shown, and the
     * recharge button and state image are hidden. The start argument is not read.
     */
    private void showWashingView(boolean start){
        hideProgress();
        modelLayout.setVisibility(View.VISIBLE);
        rechargeButton.setVisibility(View.GONE);
        rechargeButton.setEnabled(true);

        Glide.with(this).load(R.drawable.washing).into(washingImage);
        startingLayout.setVisibility(View.VISIBLE);

        stateImage.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);

        // Shows an interstitial ad using the last ads event; if none has arrived, adsEvent is
        // still unset at this point.
        AdsHelper.getInstance().showInterstitialImage(this, adsButton, adsEvent, 1);
    }

    private void hideProgress(){
        progressBar.setVisibility(View.GONE);
        stateImage.setEnabled(true);
    }

    private void showProgress(){
        progressBar.setVisibility(View.VISIBLE);
        stateImage.setEnabled(false);
    }

    /**
     * Stores the model name and price for billing, switches to the washing view and starts the
     * TimeView from time. The refresh layout is auto-hidden again by restartHideTimer.
     */
    private void startWashing(String modelName, int perMoney, int time, boolean start){
        restartHideTimer();

        this.modelName = modelName;
        this.perMoney = perMoney;
        showWashingView(start);
        modelView.setText(modelName);
        timeView.setVisibility(View.VISIBLE);
        timeView.setTime(time);
    }

    /**
     * Replaces any previous HideControl without ending it and starts a new hide timer on the
     * refresh layout.
     */
    private void restartHideTimer(){
        if(refreshLayout != null){
            hideControl = new HideControl(refreshLayout);
            hideControl.startHideTimer();;
        }
    }

    /**
     * Posts the device serial number and the user credentials to snWasherStatus and branches on
     * the returned errorCode on the UI thread: 0 means idle, 307 means in use, 311 shows the
     * interrupt dialog, and 306 or any other code shows a dialog.
     */
    private void requestStatus(){
        showProgress();
        FormBody formBody = new FormBody.Builder()
                .add("deviceSncode", deviceInfo.snCode)
                .add("telPhone", userInfo.telPhone)
                .add("version", SdkGlobals.version)
                .add("phoneSystem", "android")
                .add("loginCode", userInfo.loginCode)
                .build();
        Request request = new Request.Builder()
                .url(AccountHelper.baseUrl + "order/downRate/snWasherStatus")
                .post(formBody)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For devTypeStatus 5 a network failure marks the device offline and
                        // offers a switch to Bluetooth; other device types get a retry message.
                        if(deviceInfo.devTypeStatus == 5){
                            deviceInfo.isOnline = 0;
                            showBluetoothSwitchDialog();
                        }else{
                            showMessage3("请重试");
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responData = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A body that is not JSON is ignored, and the progress bar stays visible.
                        if(GlobalTools.isJson(responData)){
                            try{
                                SnWasherStatusResponse response = new Gson().fromJson(responData, SnWasherStatusResponse.class);
                                if(response.getErrorCode().equals("0")){
                                    hideProgress();
                                    loadStatus = 0;
                                    // Callers that already bound the device skip the idle view and
                                    // open model selection directly.
                                    if(bindAlready){
                                        openModelSelect();
                                    }else{
                                        showIdleView();
                                    }
                                }else if(response.getErrorCode().equals("307")){
                                    if(response.getData() != null){
                                        if(!response.getData().isOwner()){
                                            showMessage3("他人正在使用，请稍后重试");
                                        }else{
                                            startWashing(response.getData().getModelName(), response.getData().getPerMoney(), response.getData().getTime(), true);
                                            loadUserInfo2();
                                        }
                                    }
                                }else if(response.getErrorCode().equals("311")){
                                    showInterruptDialog();
                                }else if(response.getErrorCode().equals("306")){
                                    if(deviceInfo.devTypeStatus == 5){
                                        showBluetoothSwitchDialog();
                                    }else{
                                        showMessage3(response.getMessage());
                                    }
                                }else{
                                    showMessage3(response.getMessage());
                                }
                            }catch (Exception e){
                                Toast.makeText(appContext, R.string.json_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the idle state: the recharge button and the clickable state image are visible, and the
     * washing, retry and ads views are hidden.
     */
    private void showIdleView(){
        hideProgress();
        adsButton.setVisibility(View.GONE);
        modelLayout.setVisibility(View.GONE);
        rechargeButton.setVisibility(View.VISIBLE);
        rechargeButton.setEnabled(true);

        stateImage.setVisibility(View.VISIBLE);

        startingLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
    }

    /**
     * Places the order for the given model type. It needs deviceInfo, modelInfo and tradeNo to be
     * set, which onNewIntent or the refresh click ensure before calling it.
     */
    private void startOrder(String typeId){
        showProgress();
        String url = AccountHelper.baseUrl + "order/downRate/snWasher";
        // A flagged device (haierDevice == 1) is ordered through the URL from HaierConfig instead
        // of the default snWasher endpoint.
        if(haierDevice == 1){
            url = HaierConfig.getOrderUrl();
        }
        FormBody formBody = new FormBody.Builder()
                .add("deviceSncode", deviceInfo.snCode)
                .add("xfModel", typeId)
                .add("telPhone", userInfo.telPhone)
                .add("version", SdkGlobals.version)
                .add("trade_no", tradeNo)
                .add("phoneSystem", "android")
                .add("loginCode", userInfo.loginCode)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessage3("请重试");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responData = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(GlobalTools.isJson(responData)){
                            try{
                                SnWasherResponse response = new Gson().fromJson(responData, SnWasherResponse.class);
                                // Code 0 means the order was accepted but the wash has not been
                                // confirmed yet; the confirmation comes from MQTT, or from a
                                // status poll once the countdown ends.
                                if(response.getErrorCode().equals("0")){
                                    startCountdown();
                                }else if(response.getErrorCode().equals("305")){
                                    showBalanceInsufficient();
                                }else if(response.getErrorCode().equals("307")){
                                    // Unlike requestStatus, this does not check getData for null,
                                    // so a 307 without data ends in the catch block and shows the
                                    // JSON error toast.
                                    if(!response.getData().isOwner()){
                                        showMessage3("他人正在使用，请稍后重试");
                                    }else{
                                        // The duration comes from the chosen model's times string;
                                        // if it is not numeric, parseInt throws and the catch
                                        // block shows the JSON error toast.
                                        startWashing(modelInfo.getTypeName(), response.getData().getPerMoney(), Integer.parseInt(modelInfo.getTimes()), true);
                                    }
                                }else if(response.getErrorCode().equals("311")){
                                    showInterruptDialog();
                                }else if(response.getErrorCode().equals("306")){
                                    if(deviceInfo.devTypeStatus == 5){
                                        showBluetoothSwitchDialog();
                                    }else{
                                        showMessage3(response.getMessage());
                                    }
                                }else{
                                    if(deviceInfo.devTypeStatus == 5){
                                        showBluetoothSwitchDialog();
                                    }else{
                                        showMessage3(response.getMessage());
                                    }
                                }
                            }catch (Exception e){
                                Toast.makeText(appContext, R.string.json_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Flagged devices get 8 seconds and the others 5 seconds before the status is polled again.
     */
    public final void startCountdown(){
        if(haierDevice == 1){
            countdown = 8;
        }else{
            countdown = 5;
        }
        // Removing the callbacks first stops a second order from running two countdowns at once.
        handler.removeCallbacks(countdownRunnable);
        handler.post(countdownRunnable);
    }

    /**
     * Informational dialog whose button only dismisses it; the screen stays open.
     */
    private void showMessage3(String message) {
        hideProgress();
        showMessageDialog(message, false);
    }

    /**
     * Returns silently when BaseActivity has not created alertDialog. Choosing yes moves the
     * session to the Bluetooth screen.
     */
    private void showBluetoothSwitchDialog(){
        hideProgress();
        if(alertDialog == null){
            return;
        }

        alertDialog.withTitle(getString(R.string.tips))
                .withMessage("设备网络不可用，是否切换为蓝牙模式")
                .withEffect(Effectstype.Fadein)
                .withCancelable(false)
                .withFirstButtonText(getString(R.string.no))
                .withFirstButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                })
                .withSecondButtonText(getString(R.string.yes))
                .withSecondButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();

                        // The runtime Bluetooth scan and connect permissions exist only from API
                        // 31 (S); older versions open the Bluetooth screen without asking.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            PermissionUtils.checkAndRequestMorePermissions(appContext, new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"}, new PermissionUtils.PermissionRequestCallBack() {
                                @Override
                                public void onHasPermission() {
                                    openBtActivity();
                                }

                                @Override
                                public void onPermissionDenied(List<String> deniedList, boolean doNotAsk) {
                                    showPermissionDialog("蓝牙权限");
                                }

                                // Opens the Bluetooth screen only when the callback's
                                // accessFineLocation flag is true, and otherwise shows the
                                // permission dialog.
                                @Override
                                public void onPermissionGranted(List<String> grantedList, boolean accessFineLocation) {
                                    if (accessFineLocation) {
                                        openBtActivity();
                                    } else {
                                        showPermissionDialog("蓝牙权限");
                                    }
                                }
                            });
                        }else{
                            openBtActivity();
                        }
                    }
                })
                .show();
    }

    /**
     * Shared single-button dialog; when isFinish is true, its button also closes the activity.
     */
    private void showMessageDialog(String message, final boolean isFinish) {
        hideProgress();
        if(alertDialog == null){
            return;
        }

        alertDialog.withTitle(getString(R.string.tips))
                .withMessage(message)
                .withEffect(Effectstype.Fadein)
                .withCancelable(false)
                .withSecondButtonText(getString(R.string.i_known))
                .withSecondButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        if (isFinish) {
                            WashingNetActivity.this.finish();
                        }
                    }
                }).show();
    }

    /**
     * Shows the no-interrupt tip for code 311. Confirming closes this screen, and cancelling keeps
     * it open.
     */
    private void showInterruptDialog(){
        hideProgress();
        if(alertDialog == null){
            return;
        }

        alertDialog.withTitle(getString(R.string.tips))
                .withMessage(getString(R.string.no_interrupt_tips))
                .withEffect(Effectstype.Fadein)
                .withCancelable(false)
                .withFirstButtonText(getString(R.string.cancel))
                .withFirstButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                })
                .withSecondButtonText(getString(R.string.sure))
                .withSecondButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        finish();
                    }
                })
                .show();
    }

    /**
     * Opens the bill screen for this device's MAC and closes this screen; the model name and price
     * arguments are not put into the intent.
     */
    private void openBillActivity(String modelName, int perMoney){
        hideProgress();
        Intent intent = new Intent();
        intent.setClass(appContext, WashingBillActivity.class);
        intent.putExtra("DEVICE_MAC", deviceInfo.devMac);
        startActivity(intent);
        finish();
    }

    /**
     * Saves the device as both the last-used and the currently-washing device for this user before
     * handing the session over.
     */
    private void openBtActivity(){
        SharedPreferences.Editor editor = adminPrefs.edit();
        // The preference keys are suffixed with AccountHelper.getUserKey, so each account keeps
        // its own entries.
        editor.putString("last_use_device" + AccountHelper.getUserKey(adminPrefs), new Gson().toJson(deviceInfo));
        editor.putString("user_washing" + AccountHelper.getUserKey(adminPrefs), new Gson().toJson(deviceInfo));
        editor.apply();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(appContext, WashingBtActivity.class);
        bundle.putSerializable("KEY_DEVICE_INFO", deviceInfo);
        bundle.putSerializable("model_chose", modelInfo);
        // A null tradeNo is sent as an empty string, so the Bluetooth screen always receives a
        // string.
        bundle.putString("TRADE_NO", tradeNo == null ? "" : tradeNo);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Delivered on the main thread. Null events are only logged, so the last non-null ads event is
     * kept.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKlAdsEvent(KlAdsEvent event) {
        LogUtils.d(event == null ? "" : event.toString());

        if (event != null) {
            adsEvent = event;
        }
    }

    /**
     * The model picker comes back here with model_chose and TRADE_NO. An intent without
     * model_chose changes nothing.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if(intent.getExtras() != null && intent.getExtras().getSerializable("model_chose") != null){
            this.modelInfo = (WashingModelInfo) intent.getExtras().getSerializable("model_chose");
            // An intent without TRADE_NO gives an empty string, so the refresh click will not send
            // the order again.
            tradeNo = intent.getExtras().getString("TRADE_NO", "");
            if(this.modelInfo!=null){
                modelView.setText(this.modelInfo.getTypeName());
                startOrder(String.valueOf(this.modelInfo.getTypeId()));
            }
        }
    }

    /**
     * Balance dialog for order code 305; both of its buttons only dismiss it.
     */
    private void showBalanceInsufficient(){
        hideProgress();
        if(alertDialog == null){
            return;
        }

        alertDialog.withTitle(getString(R.string.tips))
                .withMessage(getString(R.string.yuebuzu_tips))
                .withEffect(Effectstype.Fadein)
                .withCancelable(false)
                .withFirstButtonText(getString(R.string.cancel))
                .withFirstButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                })
                .withSecondButtonText(getString(R.string.charge))
                .withSecondButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Refreshes the balance from user/info with a GET, and only when a network is available. A
     * failed request leaves the stored and displayed balance unchanged.
     */
    private void loadUserInfo2(){
        if (AccountHelper.isNetworkAvailable(appContext)) {
            HttpUrl baseUrl = HttpUrl.parse(AccountHelper.baseUrl + "user/info");
            HttpUrl.Builder builder = baseUrl.newBuilder();
            builder.addQueryParameter("projectId", String.valueOf(userInfo.projectId));
            builder.addQueryParameter("telPhone", String.valueOf(userInfo.telPhone));
            builder.addQueryParameter("loginCode", userInfo.loginCode);
            builder.addQueryParameter("phoneSystem", "android");
            builder.addQueryParameter("version", SdkGlobals.version);

            Request request = new Request.Builder()
                    .url(builder.build())
                    .get()
                    .build();

            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String json = response.body().string();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (GlobalTools.isJson(json)) {
                                try {
                                    PublicGetData settingData = new Gson().fromJson(json, PublicGetData.class);
                                    if (settingData.errorCode.equals("0")) {
                                        UserInfo tempUserInfo = new Gson().fromJson(settingData.data, UserInfo.class);
                                        if (tempUserInfo != null) {

                                            // The stored loginCode replaces whatever the response
                                            // holds, so later requests keep the current session
                                            // code.
                                            tempUserInfo.loginCode = userInfo.loginCode;

                                            SharedPreferences.Editor editor = adminPrefs.edit();
                                            editor.putString("user_phone_num", "" + tempUserInfo.telPhone);
                                            editor.putString("user_info", new Gson().toJson(tempUserInfo));
                                            // The GroupID saved here as is_user is the same
                                            // account type that setMessage compares with the MQTT
                                            // accountType.
                                            editor.putInt("is_user", tempUserInfo.GroupID);
                                            editor.apply();
                                            try {
                                                remainMoneyView.setText(AccountHelper.formatMoney(tempUserInfo.accountMoney+tempUserInfo.accountGivenMoney, getString(R.string.yuan1)));
                                                userInfo = AccountHelper.readUserInfo(adminPrefs);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(appContext, R.string.json_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Saves the device under the same key that the launching intent uses.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("KEY_DEVICE_INFO", deviceInfo);
    }

    /**
     * Handles an MQTT push on the user's downRate topic. getCreateTime is in seconds and is
     * multiplied by 1000 to compare it with the current time in milliseconds.
     */
    @Override
    public void setMessage(String msg) {
        SnWasherMqttBean bean = new Gson().fromJson(msg, SnWasherMqttBean.class);
        // Only messages under 5 seconds old are used. For example, a createTime of 1000 s checked
        // at 1,003,000 ms gives 3000 < 5000 and is handled, while anything older is dropped.
        if(System.currentTimeMillis() - bean.getCreateTime() * 1000L < 5000){

            // Any fresh result cancels the pending status poll, because this message already gives
            // the outcome.
            handler.removeCallbacks(countdownRunnable);
            // Result 0 confirms the wash; it starts the wash view with the chosen model and
            // refreshes the balance. modelInfo must already be set.
            if(bean.getResult() == 0){
                startWashing(modelInfo.getTypeName(), bean.getPerMoney(), Integer.parseInt(modelInfo.getTimes()), true);
                loadUserInfo2();
            }else if(bean.getResult() == 36){
                if(userInfo.accountId == bean.getAccountId() && userInfo.GroupID == bean.getAccountType()){
                    startWashing(modelInfo.getTypeName(), bean.getPerMoney(), Integer.parseInt(modelInfo.getTimes()), true);
                }else{
                    showMessage3("他人正在使用，请稍后重试");
                }
            }else{
                if(deviceInfo.devTypeStatus == 5){
                    showBluetoothSwitchDialog();
                }else{
                    showMessage3("请重试");
                }
            }
        }
    }
}
