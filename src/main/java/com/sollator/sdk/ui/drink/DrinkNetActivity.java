/*
 * Runs a pay-per-use water device over the network: it loads the stored user and the device,
 * queries the price, and walks one order through starting, in use and billing. A start sends a
 * trade event on EventBus, and the order id that returns through onZxlToKlEvent is posted to the
 * server. Each later step is confirmed either by a delayed HTTP query from pollTask or by a fresh
 * MQTT message to setMessage, and a fresh MQTT message cancels the pending poll. orderState (0
 * starting, 1 in use or closing, 2 awaiting the bill) tells both paths which step comes next.
 * Network callbacks switch to the UI thread before touching views or state, and failures end in a
 * tips dialog, an exit prompt, or, for devices whose devTypeStatus is 5, an offer to continue in
 * DrinkBtActivity over Bluetooth.
 */
package com.sollator.sdk.ui.drink;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.sollator.sdk.R;
import com.sollator.sdk.base.BaseActivity;
import com.sollator.sdk.databean.CloseOrderMqttBean;
import com.sollator.sdk.databean.ConsumeMqttBean;
import com.sollator.sdk.databean.DeviceInfo;
import com.sollator.sdk.databean.DownRateMqttBean;
import com.sollator.sdk.databean.KlAdsEvent;
import com.sollator.sdk.databean.KlToZxlEvent;
import com.sollator.sdk.databean.KlToZxlTradeEvent;
import com.sollator.sdk.databean.UserInfo;
import com.sollator.sdk.databean.ZxlToKlEvent;
import com.sollator.sdk.mqtt.IGetMessageCallBack;
import com.sollator.sdk.mqtt.MQTTService;
import com.sollator.sdk.mqtt.MqttServiceConnection;
import com.sollator.sdk.response.BaseEntity;
import com.sollator.sdk.response.DataResponse;
import com.sollator.sdk.response.DownRateResponse;
import com.sollator.sdk.response.PublicGetData;
import com.sollator.sdk.response.PublicPostConsumeData;
import com.sollator.sdk.response.SnWaterResponse;
import com.sollator.sdk.ui.H5Activity;
import com.sollator.sdk.utils.DensityUtil;
import com.sollator.sdk.utils.GlobalTools;
import com.sollator.sdk.utils.HideControl;
import com.sollator.sdk.utils.LogUtils;
import com.sollator.sdk.utils.OnMultiClickListener;
import com.sollator.sdk.utils.PermissionUtils;
import com.sollator.sdk.utils.StatusBarUtil2;
import com.sollator.sdk.widget.DragImageButton;
import com.sollator.sdk.widget.Effectstype;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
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

import app.sdk.SdkGlobals;
import app.ads.AdsHelper;
import helper.AccountHelper;
import dialog.ConfirmDialogBuilder;

/**
 * Implements OnClickListener for its own buttons, and IGetMessageCallBack so that the MQTT
 * connection bound in initData hands its messages to setMessage.
 */
public class DrinkNetActivity extends BaseActivity implements OnClickListener, IGetMessageCallBack {

    /**
     * Created while the activity is constructed on the main thread, so pollTask ticks and the
     * queries they start are scheduled on the main looper; onDestroy removes any pending tick.
     */
    public final Handler handler = new Handler();
    /**
     * Price per use parsed from the order/perMoney reply, so "2.50" gives 2.5. The start button
     * compares it, multiplied by 1000, with the balance, so balances are kept in thousandths of
     * this unit.
     */
    public float perMoney;
    /**
     * Remaining ticks of pollTask; startPolling sets it and each run lowers it by one until it
     * reaches zero.
     */
    public int countdown;
    public MqttServiceConnection mqttConnection;
    public TextView titleView;
    public LinearLayout advLayout;
    public DragImageButton advButton;
    public FrameLayout usingViewLayout;
    public LinearLayout refreshLayout;
    public LinearLayout prepareLayout;
    public LinearLayout startingLayout;
    public LinearLayout retryLayout;
    public ImageView stateImage;
    public ImageView usingImage;
    public Button rechargeButton;
    public TextView locationView;
    public TextView perMoneyView;
    public TextView tipsPerMoneyView;
    public TextView remainMoneyView;
    public ProgressBar progressBar;
    public DeviceInfo deviceInfo;
    /**
     * orderId arrives through onZxlToKlEvent and is sent to snWater; timeIds is set by startUsing
     * and names the running order in the close and consume queries.
     */
    public String orderId, timeIds;
    /**
     * 0 while a start is pending, 1 once in use or while closing, 2 while waiting for the bill;
     * pollTask and setMessage both branch on it.
     */
    public int orderState;
    /**
     * Last ad event received by onKlAdsEvent, used for the interstitial in the using state and
     * forwarded when the ad button is clicked.
     */
    public KlAdsEvent adsEvent;
    /**
     * Read from the IS_BIND_ALREADY extra; when true, initView sends the trade-start event at once
     * instead of waiting for the confirm dialog.
     */
    public boolean bindAlready = false;
    /**
     * Created anew by each startUsing and ended in onDestroy.
     */
    public HideControl hideControl;

    /**
     * Loads the stored user from the adminInfo preferences, takes the device and bind flag from
     * the intent and binds the MQTT service. userInfo must be non-null afterwards, because the
     * topic names and every request read its phone number or login code.
     */
    private void initData() {

        adminPrefs = getSharedPreferences("adminInfo",Context.MODE_PRIVATE);
        userInfo = AccountHelper.readUserInfo(adminPrefs);

        if (getIntent().getExtras() != null){
            // A device already restored from saved state in onCreate wins over the intent extra,
            // while the bind flag is read from the intent either way.
            if (deviceInfo == null)
                deviceInfo = (DeviceInfo) getIntent().getExtras().getSerializable("KEY_DEVICE_INFO");
            bindAlready = getIntent().getBooleanExtra("IS_BIND_ALREADY",false);
        }

        // The connection gets its callback, the string for setServerUri and three topics before
        // binding, each suffixed with the phone number, so phone 123 listens on downRate_123,
        // shutdownOrder_123 and uploadData_123. onDestroy unbinds it.
        mqttConnection = new MqttServiceConnection();
        Intent service = new Intent(this, MQTTService.class);
        mqttConnection.setCallBack(this);
        mqttConnection.setServerUri("android_" + userInfo.telPhone);
        mqttConnection.setTopics(new String[] { "downRate_" + userInfo.telPhone, "shutdownOrder_" + userInfo.telPhone,
                "uploadData_" + userInfo.telPhone });

        // BIND_AUTO_CREATE creates the service if it is not already running, for as long as the
        // binding exists.
        bindService(service, mqttConnection, Context.BIND_AUTO_CREATE);
        // A local event, not the adsEvent field, is handed to EventBus through q; the field is
        // filled only by onKlAdsEvent.
        KlAdsEvent adsEvent = new KlAdsEvent(0, 5);
        EventBus.getDefault().q(adsEvent);
    }

    /**
     * Binds views and listeners, fills the title, location and money labels and shows the ready
     * state. It must run after initData, because it reads userInfo, deviceInfo and bindAlready.
     */
    private void initView() {

        titleView = findViewById(R.id.drink_using_title_tv);

        usingViewLayout = findViewById(R.id.drink_using_view_layout);
        prepareLayout = findViewById(R.id.drink_using_prepare_layout);
        startingLayout = findViewById(R.id.dirnk_using_starting_layout);
        retryLayout = findViewById(R.id.drink_using_retry_layout);
        stateImage = findViewById(R.id.drink_using_state_iv);
        usingImage = findViewById(R.id.drink_using_using_iv);
        rechargeButton = findViewById(R.id.drink_using_recharge_btn);
        locationView = findViewById(R.id.drink_using_location_tv);
        perMoneyView = findViewById(R.id.drink_using_permoney_tv);
        tipsPerMoneyView = findViewById(R.id.drink_using_tips_permoney_tv);
        remainMoneyView = findViewById(R.id.drink_using_remain_money_tv);
        progressBar = findViewById(R.id.progressbar);
        advButton = findViewById(R.id.drink_using_adv_iv);
        advLayout = findViewById(R.id.drink_using_adv_layout);
        refreshLayout = findViewById(R.id.drink_using_refresh_layout);
        // The refresh row resubmits the current order to snWater, and does nothing before an order
        // id has arrived.
        refreshLayout.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (!TextUtils.isEmpty(orderId))
                    requestSnWater();
            }
        });

        usingImage.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        advButton.setOnClickListener(this);
        findViewById(R.id.drink_using_back_tv).setOnClickListener(this);
        findViewById(R.id.drink_using_start_btn).setOnClickListener(this);
        findViewById(R.id.drink_using_retry_layout).setOnClickListener(this);
        findViewById(R.id.drink_using_question_tv).setOnClickListener(this);

        if (!TextUtils.isEmpty(userInfo.projectName)) {
            titleView.setText(userInfo.projectName);
        }

        // The location joins LDName, LCName and FJName with dashes, skipping empty parts: A, B and
        // C give A-B-C, while A, B and an empty FJName give A-B- with the trailing dash kept.
        if (deviceInfo != null) {

            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(deviceInfo.LDName)) {
                sb.append(deviceInfo.LDName).append("-");
            }

            if (!TextUtils.isEmpty(deviceInfo.LCName)) {
                sb.append(deviceInfo.LCName).append("-");
            }

            if (!TextUtils.isEmpty(deviceInfo.FJName)) {
                sb.append(deviceInfo.FJName);
            }
            locationView.setText(sb.toString());
        }

        // The price shows 0 until queryPerMoney answers; the balance shown is the paid money plus
        // the given money.
        perMoneyView.setText(AccountHelper.formatMoney(0, getString(R.string.yuan1)));
        remainMoneyView.setText(AccountHelper.formatMoney(userInfo.accountMoney + userInfo.accountGivenMoney, getString(R.string.yuan1)));

        showReadyState();

        if (bindAlready){
            sendTradeStartEvent();
        }

    }

    /**
     * 提交订单号到 snWater 接口
     */
    private void requestSnWater() {
        // Resets the state to starting before the request, so that pollTask and setMessage treat
        // the next result as a start result.
        orderState = 0;
        showProgress();
        // deviceInfo, userInfo and orderId must all be set; the form carries the device serial,
        // phone, order id, version, platform and login code.
        FormBody requestBody = new FormBody.Builder().add("deviceSncode", deviceInfo.snCode).add("telPhone", userInfo.telPhone)
                .add("trade_no", orderId).add("version", SdkGlobals.version).add("phoneSystem", "android").add("loginCode", userInfo.loginCode)
                .build();
        Request request = new Request.Builder().url(AccountHelper.baseUrl +  "order/downRate/snWater").post(requestBody).build();
        httpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call arg0, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When the call fails, devices whose devTypeStatus is 5 are offered
                        // Bluetooth instead of a plain retry message.
                        if (deviceInfo.devTypeStatus == 5)
                            showBluetoothSwitchDialog();
                        else
                            showErrorDialog("请重试");
                    }
                });
            }

            @Override
            public void onResponse(Call arg0, Response arg1) throws IOException {
                // The body is read on OkHttp's callback thread, and all view and state changes are
                // posted to the UI thread.
                final String json = arg1.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A body that is not JSON is dropped without a message, while a parse
                        // error or a null field inside the try shows the JSON error toast.
                        if (GlobalTools.isJson(json)) {
                            try {
                                SnWaterResponse response = new Gson().fromJson(json, SnWaterResponse.class);
                                if (response.getErrorCode().equals("0")) {
                                    // Accepted: the countdown starts, and unless a fresh MQTT
                                    // start result cancels it first, queryDownRate runs about four
                                    // seconds later.
                                    startPolling(5);
                                } else if (response.getErrorCode().equals("305")) {
                                    showBalanceInsufficient();
                                } else if (response.getErrorCode().equals("307")) {
                                    // Code 307 carries the current session: the owner resumes it
                                    // with its price and timeIds, anyone else is told the device
                                    // is busy, and a missing data block does nothing.
                                    if (response.getData() != null) {
                                        if (!response.getData().isOwner()) {
                                            showErrorDialog("他人正在使用，请稍后重试");
                                        } else {
                                            startUsing(response.getData().getPerMoney(), response.getData().getTimeIds());
                                        }
                                    }

                                } else if (response.getErrorCode().equals("311")) {
                                    // Codes 311 and 313 both offer to leave the screen, 311 with a
                                    // fixed text and 313 with the server's message.
                                    showExitConfirm(getString(R.string.no_interrupt_tips));
                                } else if (response.getErrorCode().equals("313")) {
                                    showExitConfirm(response.getMessage());
                                } else if (response.getErrorCode().equals("207") || response.getErrorCode().equals("210")
                                        || response.getErrorCode().equals("211") || response.getErrorCode().equals("388")) {
                                    showErrorDialog(response.getMessage());
                                } else {
                                    // Any other code falls back to the Bluetooth offer for
                                    // devTypeStatus 5, and otherwise to the server's message.
                                    if (deviceInfo.devTypeStatus == 5)
                                        showBluetoothSwitchDialog();
                                    else
                                        showErrorDialog(response.getMessage());
                                }
                            } catch (Exception ex) {
                                Toast.makeText(appContext, R.string.json_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 查询预缴金额
     */
    private void queryPerMoney() {
        // Looks up the price for the device type and project. A failed call is ignored and
        // perMoney stays 0, so the start button then only needs a positive balance.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(AccountHelper.baseUrl + "order/perMoney").newBuilder();
        urlBuilder.addQueryParameter("mainTypeId", String.valueOf(deviceInfo.Dsbtypeid));
        urlBuilder.addQueryParameter("projectId", String.valueOf(userInfo.projectId));
        urlBuilder.addQueryParameter("loginCode", userInfo.loginCode);
        urlBuilder.addQueryParameter("phoneSystem", "android");
        urlBuilder.addQueryParameter("version", SdkGlobals.version);
        Request request = new Request.Builder().url(urlBuilder.build()).get().build();
        httpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call arg0, IOException arg1) {
            }

            @Override
            public void onResponse(Call arg0, Response arg1) throws IOException {
                final String json = arg1.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (GlobalTools.isJson(json)) {
                            try {
                                DataResponse response = new Gson().fromJson(json, DataResponse.class);
                                if (response != null && response.getErrorCode().equals("0") && response.getData() != null) {
                                    // The raw string is parsed into perMoney but shown unchanged
                                    // in both labels, so "2.5" appears as 2.5元 here while the
                                    // recharge dialog formats it as 2.50.
                                    perMoney = Float.parseFloat(response.getData());
                                    perMoneyView.setText(String.format("%s元", response.getData()));
                                    tipsPerMoneyView.setText(String.format("温馨提示：此服务需预缴金额%s元",response.getData()));
                                }
                            } catch (Exception ex) {
                                Toast.makeText(appContext, R.string.json_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 发送开始交易事件
     */
    private void sendTradeStartEvent(){

        // Event 3 is handed to EventBus through t. This screen only acts again when a ZxlToKlEvent
        // delivers an order id.
        KlToZxlTradeEvent tradeEvent = new KlToZxlTradeEvent(3);
        EventBus.getDefault().t(tradeEvent);
    }

    /**
     * 查询关单结果
     */
    private void queryCloseOrder() {
        // Reached from pollTask in state 1 after sendCloseOrder was accepted; the timeIds set by
        // startUsing identifies the order.
        FormBody requestBody = new FormBody.Builder().add("deviceSncode", deviceInfo.snCode).add("timeIds", timeIds)
                .add("telPhone", userInfo.telPhone).add("version", SdkGlobals.version).add("phoneSystem", "android")
                .add("loginCode", userInfo.loginCode).build();
        Request request = new Request.Builder().url(AccountHelper.baseUrl +  "order/query/closeOrder/rst").post(requestBody)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call arg0, IOException arg1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorDialog("请重试");
                    }
                });
            }

            @Override
            public void onResponse(Call arg0, Response arg1) throws IOException {
                final String json = arg1.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (GlobalTools.isJson(json)) {
                            try {
                                BaseEntity response = new Gson().fromJson(json, BaseEntity.class);
                                // Closed: the state moves to 2, and a new countdown leads to
                                // queryConsumeInfo about four seconds later.
                                if (response.getErrorCode().equals("0")) {
                                    orderState = 2;
                                    startPolling(5);
                                } else {
                                    showErrorDialog(response.getMessage());
                                }
                            } catch (Exception ex) {
                                Toast.makeText(appContext, R.string.json_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Reached from pollTask in state 0, four ticks after snWater accepted the order. It asks for
     * the start result for this device and phone, and on success checks ownership before switching
     * to the using state.
     */
    private void queryDownRate() {
        FormBody requestBody = new FormBody.Builder().add("deviceSncode", deviceInfo.snCode).add("telPhone", userInfo.telPhone)
                .add("version", SdkGlobals.version).add("phoneSystem", "android").add("loginCode", userInfo.loginCode).build();
        Request request = new Request.Builder().url(AccountHelper.baseUrl + "order/query/downRateRst").post(requestBody)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call arg0, IOException arg1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Same fallback as the snWater failure: a Bluetooth offer for
                        // devTypeStatus 5, otherwise a retry message.
                        if (deviceInfo.devTypeStatus == 5)
                            showBluetoothSwitchDialog();
                        else
                            showErrorDialog("请重试");
                    }
                });
            }

            @Override
            public void onResponse(Call arg0, Response arg1) throws IOException {
                final String json = arg1.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (GlobalTools.isJson(json)) {
                            try {
                                DownRateResponse response = new Gson().fromJson(json, DownRateResponse.class);
                                if (response.getErrorCode().equals("0")) {
                                    DownRateMqttBean bean = response.getData();
                                    // The start is accepted as this user's when both the account
                                    // id and the group match. Only then does the screen switch to
                                    // using and the balance refresh.
                                    if (userInfo.accountId == bean.getAccountId()
                                            && userInfo.GroupID == bean.getAccountType()) {
                                        startUsing(bean.getPerMoney(), bean.getTimeIds());
                                        // 获取用户信息进行同步
                                        queryUserInfo();
                                    } else {
                                        showErrorDialog("他人正在使用，请稍后重试");
                                    }
                                } else {
                                    // A non-zero code uses the server's message, or the Bluetooth
                                    // offer for devTypeStatus 5.
                                    if (deviceInfo.devTypeStatus == 5)
                                        showBluetoothSwitchDialog();
                                    else
                                        showErrorDialog(response.getMessage());
                                }
                            } catch (Exception ex) {
                                Toast.makeText(appContext, R.string.json_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 下载订单结束详情
     */
    private void queryConsumeInfo() {
        // Reached from pollTask in state 2. Only timeIds and the user identify the order here; no
        // device serial is sent.
        FormBody requestBody = new FormBody.Builder().add("timeIds", timeIds).add("telPhone", userInfo.telPhone)
                .add("version", SdkGlobals.version).add("phoneSystem", "android").add("loginCode", userInfo.loginCode).build();
        Request request = new Request.Builder().url(AccountHelper.baseUrl + "order/query/consume/info").post(requestBody)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call arg0, IOException arg1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorDialog("请重试");
                    }
                });
            }

            @Override
            public void onResponse(Call arg0, Response arg1) throws IOException {
                final String json = arg1.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (GlobalTools.isJson(json)) {
                            try {
                                PublicPostConsumeData response = new Gson().fromJson(json, PublicPostConsumeData.class);
                                if (response.getErrorCode().equals("0")) {
                                    // Success hands the whole reply to showConsumeBill, which
                                    // opens the bill and closes this screen.
                                    showConsumeBill(response);
                                } else {
                                    // Other codes only show the server's message; the state stays
                                    // 2 and no further tick is scheduled.
                                    showMessage(response.getMessage());
                                }
                            } catch (Exception ex) {
                                Toast.makeText(appContext, R.string.json_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Enters the using state. It starts the refresh-row timer, stores the order's timeIds and sets
     * state 1, so that a tap on the using image and later MQTT messages are treated as closing
     * steps.
     */
    public final void startUsing(int perMoney, String tIds) {
        startControlHideTimer();
        timeIds = tIds;
        orderState = 1;
        showUsingState();
    }

    /**
     * 开始轮询
     */
    private void startPolling(int count) {
        // Removing any pending tick first means overlapping starts leave a single countdown chain.
        countdown = count;
        handler.removeCallbacks(pollTask);
        // The first tick runs at once: with count 5 it lowers countdown to 4 and reschedules.
        // Ticks follow each second, and the query runs on the fifth tick, about four seconds after
        // the call.
        handler.post(pollTask);
    }

    /**
     * 轮询任务，处理本地轮询逻辑
     */
    public Runnable pollTask = new Runnable() {
        @Override
        public void run() {

            // Until the count reaches zero the task reposts itself one second later. At zero it
            // runs the one query that matches orderState; any other state ends the countdown
            // without a request.
            countdown--;
            if (countdown == 0) {
                switch (orderState) {
                    case 0: {
                        queryDownRate();
                    }
                    break;
                    case 1: {
                        queryCloseOrder();
                    }
                    break;
                    case 2: {
                        queryConsumeInfo();
                    }
                    break;
                }
            } else {
                handler.postDelayed(pollTask, 1000);
            }
        }
    };

    /**
     * Shown when an empty order id arrived. Retry hands event 0 to EventBus through t and cancel
     * only closes the dialog; nothing is shown when the inherited alertDialog is null.
     */
    private void showRetryOrderDialog() {
        if (alertDialog == null)
            return;

        alertDialog.withTitle(getString(R.string.tips)) //
                .withMessage("订单号为空，请重试")//
                .withEffect(Effectstype.Fadein) //
                .withCancelable(false) //
                .withFirstButtonText(getString(R.string.cancel))
                .withFirstButtonClick(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                }) //
                .withSecondButtonText("重试") //
                .withSecondButtonClick(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        KlToZxlTradeEvent tradeEvent = new KlToZxlTradeEvent(0);
                        EventBus.getDefault().t(tradeEvent);
                    }
                }).show();
    }

    /**
     * Ready layout: the card wraps its content, the recharge button is visible and enabled, the ad
     * button is hidden and, of the three state blocks, only the prepare block shows.
     */
    private void showReadyState() {
        hideProgress();

        usingViewLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        advButton.setVisibility(View.GONE);
        rechargeButton.setVisibility(View.VISIBLE);
        rechargeButton.setEnabled(true);
        startingLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        prepareLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Using layout: the card is fixed at 395 dp converted to pixels, recharge is hidden and
     * disabled, and the drinking drawable loads into usingImage, whose click ends the order.
     * AdsHelper then receives the ad button and the last ad event.
     */
    private void showUsingState() {
        hideProgress();

        usingViewLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(appContext, 395)));
        rechargeButton.setVisibility(View.GONE);
        rechargeButton.setEnabled(false);

        Glide.with(this).load(R.drawable.drinking).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .into(usingImage);

        prepareLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        startingLayout.setVisibility(View.VISIBLE);

        AdsHelper.getInstance().showInterstitialImage(this,advButton,adsEvent,5);
    }

    /**
     * 发送关单请求
     */
    private void sendCloseOrder() {
        // Sets state 1 before the request, so that a closing result from MQTT is parsed as such;
        // the timeIds set by startUsing names the order.
        orderState = 1;
        showProgress();
        FormBody requestBody = new FormBody.Builder().add("deviceSncode", deviceInfo.snCode).add("timeIds", timeIds)
                .add("telPhone", userInfo.telPhone).add("version", SdkGlobals.version).add("phoneSystem", "android")
                .add("loginCode", userInfo.loginCode).build();
        Request request = new Request.Builder().url(AccountHelper.baseUrl + "order/send/closeOrder").post(requestBody).build();
        httpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call arg0, IOException arg1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorDialog("结束失败请重试");
                    }
                });
            }

            @Override
            public void onResponse(Call arg0, Response arg1) throws IOException {
                final String json = arg1.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (GlobalTools.isJson(json)) {
                            try {
                                BaseEntity response = new Gson().fromJson(json, BaseEntity.class);
                                if (response.getErrorCode().equals("0")) {
                                    // Accepted: after about four seconds queryCloseOrder confirms
                                    // the close, unless a fresh MQTT close result arrives first.
                                    startPolling(5);
                                } else if (response.getErrorCode().equals("308")) {
                                    // Code 308 shows a device-closed notice, and acknowledging it
                                    // also finishes the screen.
                                    showTipsDialog("设备已关闭,请前往账单查看",true);
                                } else if (response.getErrorCode().equals("309")) {
                                    showErrorDialog("订单号错误，请重试");
                                } else {
                                    showMessage(response.getMessage());
                                }
                            } catch (Exception ex) {
                                Toast.makeText(appContext, R.string.json_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Confirms the start; only the positive button acts, by sending the trade-start event.
     */
    private void showStartDialog() {
        ConfirmDialogBuilder dialogBuilder = new ConfirmDialogBuilder(DrinkNetActivity.this).create();
        dialogBuilder.setTitle("确定").setMessage(
                "您是否确定用水？").setPositiveButton("立即启动", new OnClickListener() {


            //点击立即启动后
            @Override
            public void onClick(View v) {
                sendTradeStartEvent();
            }
        }).setNegativeButton("取消", new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialogBuilder.show();
    }

    private void showRechargeDialog() {

        // Both amounts get two decimals, and the balance sum is divided by 1000 to match perMoney,
        // so a balance of 1500 with perMoney 2.5 shows as 1.50 and 2.50.
        NumberFormat nf = new DecimalFormat("0.00");
        ConfirmDialogBuilder dialogBuilder = new ConfirmDialogBuilder(DrinkNetActivity.this).create();
        dialogBuilder.setTitle("确定").setMessage(
                String.format("消费金额:￥%s元\n账户余额:￥%s元", nf.format(perMoney), nf.format((float) (userInfo.accountMoney + userInfo.accountGivenMoney) / 1000.0)))
                .setSubMessage("当前余额不足，请充值！").setPositiveButton("立即充值", new OnClickListener() {


            //点击立即充值后
            @Override
            public void onClick(View v) {
                // Hands KlToZxlEvent(0,0) to EventBus through q. This screen learns of a finished
                // recharge only through the recharge_success string event.
                KlToZxlEvent event = new KlToZxlEvent(0,0);
                EventBus.getDefault().q(event);
            }
        }).setNegativeButton("取消", new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialogBuilder.show();

    }

    /**
     * Error dialogs are tips dialogs that leave the screen open.
     */
    private void showErrorDialog(String message) {
        showTipsDialog(message,false);
    }

    /**
     * The progress bar is hidden first, so it stops even when alertDialog is null. bfinish makes
     * the single acknowledge button also finish the activity.
     */
    private void showTipsDialog(String message, final boolean bfinish) {
        hideProgress();
        if (alertDialog == null)
            return;

        alertDialog.withTitle(getString(R.string.tips)) //
                .withMessage(message)//
                .withEffect(Effectstype.Fadein) //
                .withCancelable(false) //
                .withSecondButtonText(getString(R.string.i_known))
                .withSecondButtonClick(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        if (bfinish) finish();
                    }
                }) //
                .show();
    }



    /**
     * Both billing paths end here: the HTTP reply or the bill built from MQTT goes to
     * DrinkBillActivity as the consumedata extra, and this screen finishes.
     */
    private void showConsumeBill(PublicPostConsumeData dataBean) {
        hideProgress();
        Intent intent = new Intent();
        intent.setClass(appContext, DrinkBillActivity.class);
        intent.putExtra("consumedata", dataBean);
        startActivity(intent);
        finish();
    }


    /**
     * Cancel only dismisses the dialog; confirm dismisses it and finishes the screen.
     */
    private void showExitConfirm(String message) {
        hideProgress();
        if (alertDialog == null)
            return;

        alertDialog.withTitle(getString(R.string.tips)) //
                .withMessage(message)//
                .withEffect(Effectstype.Fadein) //
                .withCancelable(false)
                .withFirstButtonText(getString(R.string.cancel)) //
                .withFirstButtonClick(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                }) //
                .withSecondButtonText(getString(R.string.sure))
                .withSecondButtonClick(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        finish();
                    }
                }) //
                .show();
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Shown when snWater answers 305. Like the other dialogs, it hides the progress bar before
     * checking alertDialog.
     */
    private void showBalanceInsufficient() {
        hideProgress();
        if (alertDialog == null)
            return;

        alertDialog.withTitle(getString(R.string.tips)) //
                .withMessage(getString(R.string.yuebuzu_tips))//
                .withEffect(Effectstype.Fadein) //
                .withCancelable(false)
                .withFirstButtonText(getString(R.string.cancel)) //
                .withFirstButtonClick(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                }) //
                .withSecondButtonText(getString(R.string.charge))
                .withSecondButtonClick(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();

                    }
                }) //
                .show();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.drink_using_back_tv) {
            finish();
        } else if (v.getId() == R.id.drink_using_start_btn) {
            // Starts only when the balance is strictly above the price times 1000. With perMoney
            // 2.5 the balance must exceed 2500, so 3000 opens the start dialog while exactly 2500
            // opens the recharge dialog.
            if (userInfo.accountMoney + userInfo.accountGivenMoney > perMoney * 1000) {
                showStartDialog();
            } else {
                showRechargeDialog();
            }
        } else if (v.getId() == R.id.drink_using_using_iv) {
            // Tapping the using image ends the running order.
            showProgress();
            sendCloseOrder();
        } else if (v.getId() == R.id.drink_using_question_tv) {
            Intent intent = new Intent(appContext, H5Activity.class);
            startActivity(intent);
        }else if (v.getId() == R.id.drink_using_recharge_btn) {
            // The recharge button hands KlToZxlEvent(1,3) to EventBus through q.
            KlToZxlEvent event = new KlToZxlEvent(1,3);
            EventBus.getDefault().q(event);
        }else if (v.getId() == R.id.drink_using_adv_iv) {
            // Forwards the stored ad event's data in a new KlAdsEvent(2,5,...), so this click
            // needs onKlAdsEvent to have delivered an event first.
            KlAdsEvent event = new KlAdsEvent(2,5,adsEvent.getAdsDic());
            EventBus.getDefault().q(event);
        }
    }

    /**
     * Offers to continue in Bluetooth mode. Yes requests BLUETOOTH_SCAN and BLUETOOTH_CONNECT at
     * runtime on Android 12 and later, and goes straight to the Bluetooth screen on older
     * versions.
     */
    private void showBluetoothSwitchDialog() {

        hideProgress();
        if (alertDialog == null)
            return;

        alertDialog.withTitle(getString(R.string.tips)) //
                .withMessage("设备网络不可用，是否切换为蓝牙模式")//
                .withEffect(Effectstype.Fadein) //
                .withCancelable(false) //
                .withFirstButtonText(getString(R.string.no))
                .withFirstButtonClick(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                })
                .withSecondButtonText(getString(R.string.yes))
                .withSecondButtonClick(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            PermissionUtils.checkAndRequestMorePermissions(appContext,new String[]{
                                            "android.permission.BLUETOOTH_SCAN","android.permission.BLUETOOTH_CONNECT"
                                    }, new PermissionUtils.PermissionRequestCallBack() {
                                        @Override
                                        public void onHasPermission() {
                                            startBluetoothActivity();
                                        }

                                        @Override
                                        public void onPermissionGranted(List<String> permissions, boolean bnerver) {
                                            // When granting reports the flag as false, the
                                            // permission explanation is shown instead of the
                                            // Bluetooth screen.
                                            if (bnerver) {
                                                startBluetoothActivity();
                                            } else {
                                                showPermissionDialog("蓝牙权限");
                                            }
                                        }

                                        @Override
                                        public void onPermissionDenied(List<String> permissions, boolean bnerver) {
                                            showPermissionDialog("蓝牙权限");
                                        }
                                    });

                        } else {

                            startBluetoothActivity();
                        }
                    }
                })
                .show();
    }

    /**
     * Saves the device as JSON under two keys suffixed with the user key, then passes it to
     * DrinkBtActivity in the same extra this screen reads, and closes this screen.
     */
    private void startBluetoothActivity() {

        //保存设备信息
        SharedPreferences.Editor editor = adminPrefs.edit();
        editor.putString("last_use_device" + AccountHelper.getUserKey(adminPrefs), new Gson().toJson(deviceInfo));
        editor.putString("user_drink" + AccountHelper.getUserKey(adminPrefs), new Gson().toJson(deviceInfo));
        editor.apply();

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(appContext, DrinkBtActivity.class);
        bundle.putSerializable("KEY_DEVICE_INFO", deviceInfo);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Refreshes the account after a start or a recharge. It returns early when offline, and failed
     * calls or error codes leave the old values in place.
     */
    private void queryUserInfo() {

        if (!AccountHelper.isNetworkAvailable(appContext)) return;

        HttpUrl.Builder urlBuilder = HttpUrl.parse(AccountHelper.baseUrl + "user/info").newBuilder();
        urlBuilder.addQueryParameter("projectId", String.valueOf(userInfo.projectId));
        urlBuilder.addQueryParameter("telPhone", String.valueOf(userInfo.telPhone));
        urlBuilder.addQueryParameter("loginCode", userInfo.loginCode);
        urlBuilder.addQueryParameter("phoneSystem", "android");
        urlBuilder.addQueryParameter("version", SdkGlobals.version);

        Request request = new Request.Builder().url(urlBuilder.build()).get().build();
        httpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call arg0, IOException arg1) {
            }

            @Override
            public void onResponse(Call arg0, Response arg1) throws IOException {
                final String json = arg1.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (GlobalTools.isJson(json)) {
                            try {
                                PublicGetData response = new Gson().fromJson(json, PublicGetData.class);
                                if (response.errorCode.equals("0")) {

                                    // The data field is parsed again as UserInfo, and the current
                                    // loginCode is copied in so that the stored record keeps it.
                                    UserInfo info = new Gson().fromJson(response.data, UserInfo.class);
                                    if (info != null) {
                                        info.loginCode = userInfo.loginCode;

                                        // Stores the phone, the full user JSON and the GroupID,
                                        // then rereads userInfo from the preferences, so later
                                        // balance checks and ownership tests use the fresh values.
                                        SharedPreferences.Editor editor = adminPrefs.edit();
                                        editor.putString("user_phone_num", "" + info.telPhone);
                                        editor.putString("user_info", new Gson().toJson(info));
                                        editor.putInt("is_user", info.GroupID);
                                        editor.apply();

                                        try {
                                            // The label is set from the reply before the reread;
                                            // an error in either step is only printed.
                                            remainMoneyView.setText(AccountHelper.formatMoney(info.accountMoney + info.accountGivenMoney, getString(R.string.yuan1)));
                                            userInfo = AccountHelper.readUserInfo(adminPrefs);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                Toast.makeText(appContext, R.string.json_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        //用水页面：旋转屏幕后重新获取设备信息
        outState.putSerializable("KEY_DEVICE_INFO", deviceInfo);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before initView looks up its views, and EventBus registration happens
        // before initData and initView hand their own events to EventBus.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drink_using);
        StatusBarUtil2.setStatusColor(this,false,true,R.color.color_598fff);
        EventBus.getDefault().register(this);
        //用水页面：旋转屏幕后重新获取设备信息
        if (savedInstanceState != null) {
            // The saved device is restored before initData, which reads the intent extra only
            // when none was saved.
            deviceInfo = (DeviceInfo) savedInstanceState.getSerializable("KEY_DEVICE_INFO");
        }
        initData();
        // initView must run before queryPerMoney, because its reply writes the price labels that
        // initView binds.
        initView();
        // 获取用户水价
        queryPerMoney();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The extras are read without a null check, so every intent that reaches here must carry
        // the device. When a device is present the labels are rebuilt as in initView and the
        // current order, if one is held, is re-sent.
        deviceInfo = (DeviceInfo) intent.getExtras().getSerializable("KEY_DEVICE_INFO");
        if (deviceInfo != null) {

            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(deviceInfo.LDName)) {
                sb.append(deviceInfo.LDName).append("-");
            }

            if (!TextUtils.isEmpty(deviceInfo.LCName)) {
                sb.append(deviceInfo.LCName).append("-");
            }

            if (!TextUtils.isEmpty(deviceInfo.FJName)) {
                sb.append(deviceInfo.FJName);
            }
            locationView.setText(sb.toString());

            // The price label is reset to 0 yuan here until perMoney is queried again.
            perMoneyView.setText(AccountHelper.formatMoney(0, getString(R.string.yuan1)));
            remainMoneyView.setText(AccountHelper.formatMoney(userInfo.accountMoney + userInfo.accountGivenMoney, getString(R.string.yuan1)));
            // Re-queries the price for the new device and, when an order id is held, resubmits it
            // to snWater with the new device's serial.
            queryPerMoney();

            if (!TextUtils.isEmpty(orderId))
                requestSnWater();
        }
    }

    /**
     * Runs on the posting thread because no thread mode is set. A Bluetooth or BLE bind message
     * closes this screen, recharge_success refreshes the balance, and any other string is only
     * logged.
     */
    @Subscribe
    public void onevetMsg(String msg) {
        LogUtils.d(msg == null ? "" : msg);
        if (msg == null) return;
        switch (msg) {
            case "DRINK_BT_BIND":
            case "DRINK_BLE_BIND":
                if (!isFinishing())
                    finish();
                break;
            case "recharge_success":
                // 获取用户信息
                queryUserInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Delivered on the main thread; a null event is ignored, so the last ad event stays.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKlAdsEvent(KlAdsEvent event) {
        LogUtils.d(event == null ? "" : event.toString());
        if (event != null){
            this.adsEvent = event;
        }
    }

    /**
     * Main-thread entry for the order id: a non-empty id starts the snWater request, and an empty
     * one offers a retry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onZxlToKlEvent(ZxlToKlEvent event) {
        LogUtils.d(event == null ? "" : event.toString());
        if (event != null){
            this.orderId = event.getOrderId();
            if (!TextUtils.isEmpty(orderId)) {
                requestSnWater();
            } else {
                showRetryOrderDialog();
            }
        }
    }

    /**
     * Does nothing until the refresh row is bound; each call replaces hideControl with a new
     * instance on that row.
     */
    private void startControlHideTimer(){
        if (refreshLayout !=null){
            hideControl = new HideControl(refreshLayout);
            hideControl.startHideTimer();
        }
    }

    @Override
    public void onDestroy() {

        // Teardown unbinds the MQTT connection bound in initData and removes any pending tick, so
        // that no query fires after destroy. It also unregisters from EventBus and ends the hide
        // timer if one was started.
        super.onDestroy();
        unbindService(mqttConnection);
        handler.removeCallbacks(pollTask);
        EventBus.getDefault().unregister(this);
        if (hideControl !=null)
            hideControl.endHideTimer();
    }

    /**
     * MQTT entry: the message is parsed by orderState, not by topic, and is used only while its
     * createTime, in seconds, is under 5 seconds old. For example, createTime 1000 becomes
     * 1,000,000 ms and is accepted until the clock reaches 1,005,000. A used message cancels the
     * pending poll, so the HTTP query does not repeat the step.
     */
    @Override
    public void setMessage(String msg) {


        switch (orderState) {
            case 0:
                DownRateMqttBean downRateMqttBean = new Gson().fromJson(msg, DownRateMqttBean.class);
                if (System.currentTimeMillis() - (downRateMqttBean.getCreateTime() * 1000L) < 5000) {
                    handler.removeCallbacks(pollTask);
                    // Result 0 starts using and refreshes the account; 36 resumes only for the
                    // same account id and group, as queryDownRate checks; other results fall back
                    // to Bluetooth or a retry message.
                    if (downRateMqttBean.getResult() == 0) {
                        startUsing(downRateMqttBean.getPerMoney(), downRateMqttBean.getTimeIds());
                        queryUserInfo();
                    } else if (downRateMqttBean.getResult() == 36) {
                        if (userInfo.accountId == downRateMqttBean.getAccountId()
                                && userInfo.GroupID == downRateMqttBean.getAccountType()) {
                            startUsing(downRateMqttBean.getPerMoney(), downRateMqttBean.getTimeIds());
                        } else {
                            showErrorDialog("他人正在使用，请稍后重试");
                        }
                    } else {
                        if (deviceInfo.devTypeStatus == 5)
                            showBluetoothSwitchDialog();
                        else
                            showErrorDialog("请重试");
                    }
                }
                break;
            case 1:
                CloseOrderMqttBean closeOrderMqttBean = new Gson().fromJson(msg, CloseOrderMqttBean.class);
                if (System.currentTimeMillis() - (closeOrderMqttBean.getCreateTime() * 1000L) < 5000) {
                    handler.removeCallbacks(pollTask);
                    // Result 0 moves to state 2 and polls toward queryConsumeInfo, 40 shows the
                    // closed notice and finishes on acknowledge, and 38 and all other results show
                    // error dialogs.
                    if (closeOrderMqttBean.getResult() == 0) {
                        orderState = 2;
                        startPolling(5);
                    } else if (closeOrderMqttBean.getResult() == 40) {
                        showTipsDialog("设备已关闭。请前往账单查看",true);
                    } else if (closeOrderMqttBean.getResult() == 38) {
                        showErrorDialog("订单号错误，请重试");
                    } else {
                        showErrorDialog("结束失败请重试");
                    }
                }
                break;
            case 2:
                ConsumeMqttBean consumeMqttBean = new Gson().fromJson(msg, ConsumeMqttBean.class);
                if (System.currentTimeMillis() - (consumeMqttBean.getCreateTime() * 1000L) < 5000) {
                    handler.removeCallbacks(pollTask);
                    // Builds the bill locally from the message's finish time and amounts instead
                    // of querying the server, then ends the same way as queryConsumeInfo.
                    PublicPostConsumeData dataBean = new PublicPostConsumeData();
                    PublicPostConsumeData.DataEntity dataEntity = dataBean.new DataEntity();
                    dataEntity.fishTime = consumeMqttBean.getFishTime();
                    dataEntity.perMoney = consumeMqttBean.getPerMoney();
                    dataEntity.upLeadMoney = consumeMqttBean.getUpLeadMoney();
                    dataEntity.upMoney = consumeMqttBean.getUpMoney();
                    dataBean.data = dataEntity;
                    showConsumeBill(dataBean);
                }
                break;
        }

    }
}
