/*
 * Runs one networked water-use session for a single device. It shows the device location, the
 * prepaid amount and the balance, gets an order number over EventBus, asks the server to start the
 * device, later asks it to close the order, and finally opens the bill screen. After the start and
 * close commands, setCountdownAndRun schedules an HTTP poll about four seconds later, and a fresh
 * MQTT message on one of three per-phone topics cancels that pending poll. The shared state field
 * (0 start, 1 close, 2 consume) decides both how setMessage parses a payload and which poll
 * countdownRunnable sends. The timeIds value set when a start is confirmed is needed by the close
 * and consume requests.
 */
package com.sollator.sdk.ui.bath;

import android.Manifest;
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
 * 用水中 网络版
 *
 */
public class BathNetActivity extends BaseActivity implements View.OnClickListener, IGetMessageCallBack {


    /**
     * View references are filled in initView. onNewIntent writes to locationText, permoneyText and
     * remainMoneyText, so it relies on onCreate having already run initView.
     */
    public TextView titleText;
    public TextView locationText;
    public TextView permoneyText;
    public TextView tipsPermoneyText;
    public TextView remainMoneyText;
    /**
     * Only one of the prepare and starting layouts is visible at a time: showPrepareView and
     * showStartingView each show one of them and hide the other two layouts.
     */
    public LinearLayout prepareLayout;
    public LinearLayout startingLayout;
    public LinearLayout retryLayout;

    public ImageView stateImage;
    public ImageView usingImage;
    public Button rechargeButton;
    public ProgressBar progressBar;
    /**
     * Hidden in the prepare view. showStartingView hands it to AdsHelper together with the stored
     * adsEvent.
     */
    public DragImageButton advButton;
    public LinearLayout advLayout;
    /**
     * Tapping it repeats the snWater query while a trade number is held. Once a start is
     * confirmed, startControlHideTimer attaches a HideControl to it.
     */
    public LinearLayout refreshLayout;


    /**
     * Created and bound in initData and unbound in onDestroy. The activity is its callback, so
     * received payloads arrive in setMessage.
     */
    public MqttServiceConnection mqttConnection;

    /**
     * Prepaid amount per use, in yuan, parsed from the perMoney response; it stays 0 until that
     * request succeeds. Balances on userInfo are in thousandths of a yuan, which is why onClick
     * multiplies this by 1000 before comparing.
     */
    public float perMoney;
    /**
     * Session id from a confirmed start: the MQTT start result, the downRate poll, or snWater code
     * 307. The close-order request, its poll and the consume request all send it, so they need a
     * confirmed start first.
     */
    public String timeIds;
    /**
     * The device being used, restored from saved state or taken from the launching intent.
     * loadPerMoney and every order request dereference it, so it must be set before they run.
     */
    public DeviceInfo deviceInfo;
    /**
     * The last ad event received on EventBus. It is null until one arrives, and both the ad button
     * click and showStartingView read it.
     */
    public KlAdsEvent adsEvent;

    /**
     * Created while the activity is being constructed on the main thread, so it posts
     * countdownRunnable to the main looper and UI changes from the countdown are allowed.
     */
    public final Handler handler = new Handler();
    /**
     * Read from the IS_BIND_ALREADY extra. When true, initView asks for an order number at once,
     * without the confirm dialog or the balance check that the start button applies.
     */
    public boolean isBindAlready = false;

    /**
     * Only the location and money labels are redrawn here. The visible layout is left as it was,
     * and the balance shown comes from the cached userInfo, not from a fresh request.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Requires extras on the new intent. The page is re-rendered for the new device and the
        // snWater query is sent again when a tradeNo is already held.
        deviceInfo = (DeviceInfo) intent.getExtras().getSerializable("KEY_DEVICE_INFO");
        // If the new intent carries no device, deviceInfo becomes null and none of the labels are
        // redrawn.
        if (deviceInfo != null) {
            // 设置位置数据
            StringBuilder loaction = new StringBuilder();
            // The location joins the three names with '-' and skips empty ones. For example,
            // LDName A, empty LCName and FJName C give A-C, while LDName A alone gives A- with the
            // dash still attached.
            if (!TextUtils.isEmpty(deviceInfo.LDName)) {
                loaction.append(deviceInfo.LDName);
                loaction.append("-");
            }
            if (!TextUtils.isEmpty(deviceInfo.LCName)) {
                loaction.append(deviceInfo.LCName);
                loaction.append("-");
            }
            if (!TextUtils.isEmpty(deviceInfo.FJName)) {
                loaction.append(deviceInfo.FJName);
            }
            locationText.setText(loaction.toString());

            // Shows zero until loadPerMoney's response replaces it with the real prepaid amount.
            permoneyText.setText(AccountHelper.formatMoney(0, getString(R.string.yuan1)));
            // The balance is paid money plus given money, both in thousandths of a yuan, which
            // formatMoney turns into the displayed amount.
            remainMoneyText.setText(AccountHelper.formatMoney(userInfo.accountMoney + userInfo.accountGivenMoney, getString(R.string.yuan1)));
            loadPerMoney();
            // 查询 snWater
            if (!TextUtils.isEmpty(tradeNo)) {
                querySnWater();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // EventBus is registered before initData and initView, because both post events whose
        // replies must reach this activity's subscriber methods.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bath_using);
        StatusBarUtil2.setStatusColor(this, false, true, R.color.color_598fff);
        EventBus.getDefault().register(this);
        // A saved device takes precedence: initData reads the intent's device only when this step
        // has left deviceInfo null.
        if (savedInstanceState != null) {
            // 恢复 onSaveInstanceState() 保存的设备信息
            deviceInfo = (DeviceInfo) savedInstanceState.getSerializable("KEY_DEVICE_INFO");
        }
        // Order matters here. initData loads userInfo and deviceInfo, and initView and
        // loadPerMoney both read them.
        initData();
        initView();
        loadPerMoney();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can restore the same device after the activity is recreated.
        outState.putSerializable("KEY_DEVICE_INFO", deviceInfo);
    }

    private void initData() {
        // userInfo comes from the adminInfo preferences. refreshUserBalance later writes fresh
        // data back to the same file.
        adminPrefs = getSharedPreferences(
                "adminInfo", Context.MODE_PRIVATE);
        userInfo = AccountHelper.readUserInfo(adminPrefs);

        if (getIntent().getExtras() != null) {
            if (deviceInfo == null) {
                deviceInfo = (DeviceInfo) getIntent().getExtras()
                        .getSerializable("KEY_DEVICE_INFO");
            }
            isBindAlready = getIntent().getBooleanExtra("IS_BIND_ALREADY", false);

        }
        // The client id and all three topics carry the user's phone number. Messages from every
        // topic go to setMessage, which picks its parser by the current state, not by topic.
        mqttConnection = new MqttServiceConnection();
        Intent service = new Intent(this, MQTTService.class);
        mqttConnection.setCallBack(this);
        mqttConnection.setServerUri("android_" + userInfo.telPhone);
        mqttConnection.setTopics(new String[]{"downRate_" + userInfo.telPhone, "shutdownOrder_" + userInfo.telPhone, "uploadData_" + userInfo.telPhone});
        // BIND_AUTO_CREATE creates the service if it is not running. onDestroy unbinds with this
        // same connection object.
        this.bindService(service, mqttConnection, BIND_AUTO_CREATE);

        KlAdsEvent event = new KlAdsEvent(0, 3);
        EventBus.getDefault().q(event);

    }


    private void initView() {
        titleText = findViewById(R.id.bath_using_title_tv);
        prepareLayout = findViewById(R.id.bath_using_prepare_layout);
        startingLayout = findViewById(R.id.bath_using_starting_layout);
        retryLayout = findViewById(R.id.bath_using_retry_layout);
        stateImage = findViewById(R.id.bath_using_state_iv);
        usingImage = findViewById(R.id.bath_using_using_iv);
        rechargeButton = findViewById(R.id.bath_using_recharge_btn);
        locationText = findViewById(R.id.bath_using_location_tv);
        permoneyText = findViewById(R.id.bath_using_permoney_tv);
        tipsPermoneyText = findViewById(R.id.bath_using_tips_permoney_tv);
        remainMoneyText = findViewById(R.id.bath_using_remain_money_tv);
        progressBar = findViewById(R.id.progressbar);
        advButton = findViewById(R.id.bath_using_adv_iv);
        advLayout = findViewById(R.id.bath_using_adv_layout);
        refreshLayout = findViewById(R.id.bath_using_refresh_layout);

        // A tap does nothing while tradeNo is empty. Otherwise querySnWater resets state to 0 and
        // restarts the start flow with the held order number.
        refreshLayout.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                if (!TextUtils.isEmpty(tradeNo)) {
                    querySnWater();
                }
            }
        });

        // These views all go to this activity's onClick, which tells them apart by view id.
        usingImage.setOnClickListener(this);
        advButton.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        advButton.setOnClickListener(this);
        findViewById(R.id.bath_using_back_tv).setOnClickListener(this);
        findViewById(R.id.bath_using_start_btn).setOnClickListener(this);
        findViewById(R.id.bath_using_retry_layout).setOnClickListener(this);
        findViewById(R.id.bath_using_question_tv).setOnClickListener(this);


        // The layout's default title stays when the project name is empty.
        if (!TextUtils.isEmpty(userInfo.projectName)) {
            titleText.setText(userInfo.projectName);
        }

        // Builds the same dash-joined location as onNewIntent, skipping empty names.
        if (deviceInfo != null) {
            // 设置位置数据
            StringBuilder loaction = new StringBuilder();
            if (!TextUtils.isEmpty(deviceInfo.LDName)) {
                loaction.append(deviceInfo.LDName);
                loaction.append("-");
            }
            if (!TextUtils.isEmpty(deviceInfo.LCName)) {
                loaction.append(deviceInfo.LCName);
                loaction.append("-");
            }
            if (!TextUtils.isEmpty(deviceInfo.FJName)) {
                loaction.append(deviceInfo.FJName);
            }
            locationText.setText(loaction.toString());
        }

        permoneyText.setText(AccountHelper.formatMoney(0, getString(R.string.yuan1)));
        remainMoneyText.setText(AccountHelper.formatMoney(userInfo.accountMoney + userInfo.accountGivenMoney, getString(R.string.yuan1)));

        // Every visit starts on the prepare view. The starting view appears only after
        // startDownRateTimer confirms a start.
        showPrepareView();

        // Requesting the order here goes straight to postTradeEvent, so the balance check in
        // onClick is not applied.
        if (isBindAlready) {
            // 已经绑定，请求订单号
            postTradeEvent();
        }
    }


    /*
     * 查询每次用水的预缴金额
     */
    private void loadPerMoney() {
        // Dereferences deviceInfo, so it may only run once deviceInfo is set. The query carries
        // the device's main type id together with the project and login.
        HttpUrl.Builder httpBuider = HttpUrl.parse(AccountHelper.baseUrl + "order/perMoney").newBuilder();
        httpBuider.addQueryParameter("mainTypeId", String.valueOf(deviceInfo.Dsbtypeid));
        httpBuider.addQueryParameter("projectId", String.valueOf(userInfo.projectId));
        httpBuider.addQueryParameter("loginCode", userInfo.loginCode);
        httpBuider.addQueryParameter("phoneSystem", "android");
        httpBuider.addQueryParameter("version", SdkGlobals.version);

        // 获取扣费
        Request request = (new Request.Builder()).url(httpBuider.build()).get().build();
        // Failures are ignored, leaving perMoney and the labels at their previous values.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read on OkHttp's worker thread. Every view change below is moved to
                // the UI thread with runOnUiThread.
                final String json = response.body().string();
                // 更新ui
                runOnUiThread(new Runnable() {
                    public void run() {
                        // A body that is not JSON is dropped without any message. Only a parse or
                        // field error inside the try shows the json_error toast.
                        if (GlobalTools.isJson(json)) {  //判断接口返回是否是json格式
                            try {
                                DataResponse baseEntity = new Gson().fromJson(json, DataResponse.class);

                                // Only errorCode 0 with non-null data changes anything. For
                                // example, data 2.5 sets perMoney to 2.5 and both labels to 2.5元,
                                // while a non-numeric string makes parseFloat throw into the
                                // catch.
                                if (baseEntity != null && baseEntity.getErrorCode().equals("0")) {
                                    if (null != baseEntity.getData()) {
                                        perMoney = Float.parseFloat(baseEntity.getData());
                                        permoneyText.setText(String.format("%s元", baseEntity.getData()));
                                        tipsPermoneyText.setText(String.format("温馨提示：此服务需预缴金额%s元", baseEntity.getData()));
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

    /**
     * 发送订单号
     */
    private void postTradeEvent() {
        // tradeNo is set only by onZxlToKlEvent, which then starts the snWater query.
        KlToZxlTradeEvent klToZxlTradeEvent = new KlToZxlTradeEvent(0);
        EventBus.getDefault().t(klToZxlTradeEvent);
    }


    /**
     * Runs on the main thread. A non-empty order id becomes tradeNo and starts querySnWater. An
     * empty or null id still overwrites tradeNo, so later refresh taps do nothing, and the retry
     * dialog appears.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onZxlToKlEvent(ZxlToKlEvent harmonyEvent) {
        LogUtils.d(harmonyEvent == null ? "" : harmonyEvent.toString());
        if (harmonyEvent != null) {
            tradeNo = harmonyEvent.getOrderId();
            if (!TextUtils.isEmpty(tradeNo)) {
                querySnWater();

            } else {
                showOrderEmptyDialog();
            }
        }
    }

    /**
     * Keeps only the most recent ad event. Earlier ones are replaced.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKlAdsEvent(KlAdsEvent klAdsEvent) {
        LogUtils.d(klAdsEvent == null ? "" : klAdsEvent.toString());
        if (klAdsEvent != null) {
            adsEvent = klAdsEvent;

        }
    }


    /**
     * No thread mode is given, so EventBus uses its default POSTING mode and this runs on
     * whichever thread posted the string.
     */
    @Subscribe
    public void onevetMsg(String msg) {
        LogUtils.d(msg == null ? "" : msg);
        if (msg == null) {
            return;
        }
        // Either bind message closes this page, unless it is already finishing.
        if (msg.equals("BATH_BT_BIND") || msg.equals("BATH_BLE_BIND")) {
            // 蓝牙已经绑定，关闭当前页面
            if (!isFinishing()) {
                finish();
            }
        } else if (msg.equals("recharge_success")) {
            // 充值成功 刷新页面
            refreshUserBalance();
        }

    }


    /**
     * The payload is parsed by the current state: 0 expects a start result, 1 a close result, 2
     * the consumption data. A message is used only if its createTime, given in seconds, is under 5
     * s old. For example, created 3 s ago gives 3000 ms and is used, while 6 s ago gives 6000 ms
     * and is ignored, leaving the HTTP poll to run.
     */
    @Override
    public void setMessage(String msg) {
        switch (state) {
            case 0:
                DownRateMqttBean downRateMqttBean = new Gson().fromJson(msg, DownRateMqttBean.class);
                long time = System.currentTimeMillis();
                long createTime = downRateMqttBean.getCreateTime() * 1000L;
                if (time - createTime < 5000) {
                    // Cancels the pending poll, since this message already carries the result that
                    // poll would ask for.
                    handler.removeCallbacks(countdownRunnable);
                    // Result 0 confirms the start and refreshes the balance. 36 means the device
                    // is already running, and the session continues only when the order's account
                    // id and type match this user. Any other result offers Bluetooth on
                    // devTypeStatus 5 devices and shows a retry message otherwise.
                    if (downRateMqttBean.getResult() == 0) {
                        startDownRateTimer(downRateMqttBean.getPerMoney(), downRateMqttBean.getTimeIds());
                        refreshUserBalance();
                    } else if (downRateMqttBean.getResult() == 36) {
                        if (userInfo.accountId != downRateMqttBean.getAccountId() || userInfo.GroupID != downRateMqttBean.getAccountType()) {
                            showErrorDialog("他人正在使用，请稍后重试");
                        } else {
                            startDownRateTimer(downRateMqttBean.getPerMoney(), downRateMqttBean.getTimeIds());
                        }
                    } else {
                        if (deviceInfo.devTypeStatus == 5) {
                            showBluetoothSwitchPrompt();
                        } else {
                            showErrorDialog("请重试");
                        }
                    }
                }

                break;
            case 1:
                CloseOrderMqttBean closeOrderMqttBean = new Gson().fromJson(msg, CloseOrderMqttBean.class);
                long time1 = System.currentTimeMillis();
                long createTime1 = closeOrderMqttBean.getCreateTime() * 1000L;
                if (time1 - createTime1 < 5000) {
                    handler.removeCallbacks(countdownRunnable);
                    // Result 0 moves to state 2 and polls consumption info about 4 s later.
                    // Results 40 and 38 show the same messages as HTTP codes 308 and 309 in
                    // startCloseOrder.
                    if (closeOrderMqttBean.getResult() == 0) {
                        state = 2;
                        setCountdownAndRun(5);
                    } else if (closeOrderMqttBean.getResult() == 40) {
                        showFinishDialog("设备已关闭。请前往账单查看", true);
                    } else if (closeOrderMqttBean.getResult() == 38) {
                        showErrorDialog("订单号错误，请重试");
                    } else {
                        showErrorDialog("结束失败请重试");
                    }
                }

                break;
            case 2:
                ConsumeMqttBean consumeMqttBean = new Gson().fromJson(msg, ConsumeMqttBean.class);
                long time3 = System.currentTimeMillis();
                long createTime3 = consumeMqttBean.getCreateTime() * 1000L;
                if (time3 - createTime3 < 5000) {
                    handler.removeCallbacks(countdownRunnable);

                    // Builds the same shape that the consume-info poll returns, so
                    // showConsumeScreen handles both paths. Only fishTime, perMoney, upLeadMoney
                    // and upMoney are copied over.
                    PublicPostConsumeData publicPostConsumeData = new PublicPostConsumeData();
                    PublicPostConsumeData.DataEntity dataEntity = publicPostConsumeData.new DataEntity();
                    dataEntity.fishTime = consumeMqttBean.getFishTime();
                    dataEntity.perMoney = consumeMqttBean.getPerMoney();
                    dataEntity.upLeadMoney = consumeMqttBean.getUpLeadMoney();
                    dataEntity.upMoney = consumeMqttBean.getUpMoney();
                    publicPostConsumeData.data = dataEntity;
                    showConsumeScreen(publicPostConsumeData);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bath_using_back_tv) {
            finish();
        } else if (v.getId() == R.id.bath_using_start_btn) {
            // With perMoney 2.5 the threshold is 2500 thousandths. A balance of 2600 goes on to
            // the confirm dialog, while exactly 2500 shows the insufficient-balance dialog because
            // the test is strictly greater.
            if (userInfo.accountMoney + userInfo.accountGivenMoney > perMoney * 1000) {
                confirmStart();
            } else {
                showInsufficientBalanceDialog();
            }

        } else if (v.getId() == R.id.bath_using_using_iv) {
            // The spinner shows until the close request answers. startCloseOrder sets state to 1
            // before sending.
            showLoading();
            startCloseOrder();
        } else if (v.getId() == R.id.bath_using_question_tv) {
            Intent homePage = new Intent(appContext, H5Activity.class);
            startActivity(homePage);

        } else if (v.getId() == R.id.bath_using_recharge_btn) {
            // 跳转充值界面
            KlToZxlEvent event = new KlToZxlEvent(1, 0);
            EventBus.getDefault().q(event);
        } else if (v.getId() == R.id.bath_using_adv_iv) {
            // Forwards the stored ad dictionary, so adsEvent must already have been received.
            KlAdsEvent event = new KlAdsEvent(2, 3, adsEvent.getAdsDic());
            EventBus.getDefault().q(event);
        }
    }

    /**
     * 准备就绪
     */
    private void showPrepareView() {
        hideProgress();
        // The ad button appears only after the starting view hands it to AdsHelper.
        advButton.setVisibility(View.GONE);
        rechargeButton.setVisibility(View.VISIBLE);
        rechargeButton.setEnabled(true);
        startingLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        prepareLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 洗浴开始
     */
    private void showStartingView() {
        hideProgress();
        rechargeButton.setVisibility(View.GONE);
        rechargeButton.setEnabled(false);
        // DiskCacheStrategy.RESOURCE keeps the decoded drawable in Glide's disk cache, so later
        // starts reuse it.
        Glide.with(this)
                .load(R.drawable.bathing)
                .apply((new RequestOptions()).diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .into(usingImage);

        prepareLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        startingLayout.setVisibility(View.VISIBLE);
        // Uses whatever adsEvent has been received so far, with the same 3 that initData passed
        // when building its KlAdsEvent.
        AdsHelper.getInstance().showInterstitialImage(this, advButton, adsEvent, 3);

    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Each call makes a new HideControl. onDestroy ends only the one this field holds last.
     */
    private void startControlHideTimer() {
        if (refreshLayout != null) {
            hideControl = new HideControl(refreshLayout);
            hideControl.startHideTimer();
        }
    }

    public HideControl hideControl;

    /**
     * 当前阶段：0 开启用水，1 结束订单，2 查询消费信息
     */
    public int state = 0;
    /**
     * Seconds left before countdownRunnable sends the poll for the current state.
     * setCountdownAndRun sets it.
     */
    public int countdown;
    /**
     * The order number from onZxlToKlEvent. querySnWater sends it as trade_no, and the refresh tap
     * and onNewIntent skip the query while it is empty.
     */
    public String tradeNo;

    /**
     * Reached from the consume poll or from a state 2 MQTT message. It opens the bill with the
     * data as an extra and finishes this page.
     */
    public final void showConsumeScreen(PublicPostConsumeData consumeData) {
        hideProgress();
        Intent intent = new Intent();
        intent.setClass(appContext, BathBillActivity.class);
        intent.putExtra("consumedata", consumeData);
        startActivity(intent);
        finish();
    }

    /**
     * Decrements first and, on reaching 0, dispatches by reading state at that moment. Otherwise
     * it posts itself again 1 s later, so each countdown sends exactly one request.
     */
    public Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if (countdown == 0) {
                switch (state) {
                    case 0:
                        requestDownRateResult();
                        break;
                    case 1:
                        requestCloseOrderResult();
                        break;
                    case 2:
                        requestConsumeInfo();
                        break;
                }
            } else {
                handler.postDelayed(countdownRunnable, 1000);
            }
        }
    };

    /**
     * The poll used when no fresh close-order MQTT message cancelled the countdown. Success moves
     * to state 2 and schedules requestConsumeInfo about 4 s later. Any other errorCode shows the
     * server's message, and a network failure shows a retry message.
     */
    public final void requestCloseOrderResult() {
        FormBody body = (new FormBody.Builder())
                .add("deviceSncode", deviceInfo.snCode)
                .add("timeIds", timeIds)
                .add("telPhone", userInfo.telPhone)
                .add("version", SdkGlobals.version)
                .add("phoneSystem", "android")
                .add("loginCode", userInfo.loginCode)
                .build();
        Request request = (new Request.Builder())
                .url(AccountHelper.baseUrl + "order/query/closeOrder/rst")
                .post(body)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorDialog("请重试");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String json = response.body().string();
                // 更新ui
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (GlobalTools.isJson(json)) {  //判断接口返回是否是json格式
                            try {
                                BaseEntity baseEntity = new Gson().fromJson(json, BaseEntity.class);
                                // A missing errorCode makes equals throw inside the try, which
                                // ends in the json_error toast instead of a dialog.
                                if (baseEntity.getErrorCode().equals("0")) {
                                    state = 2;
                                    setCountdownAndRun(5);
                                } else {
                                    showErrorDialog(baseEntity.getMessage());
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
     * The poll sent when the snWater countdown ends without a fresh start message. It carries only
     * device, phone and login, not the trade number. On success the start is confirmed here, as in
     * setMessage case 0.
     */
    public final void requestDownRateResult() {
        FormBody body = (new FormBody.Builder())
                .add("deviceSncode", deviceInfo.snCode)
                .add("telPhone", userInfo.telPhone)
                .add("version", SdkGlobals.version)
                .add("phoneSystem", "android")
                .add("loginCode", userInfo.loginCode)
                .build();
        Request request = (new Request.Builder())
                .url(AccountHelper.baseUrl + "order/query/downRateRst")
                .post(body)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorDialog("请重试");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String json = response.body().string();
                // 更新ui
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (GlobalTools.isJson(json)) {  //判断接口返回是否是json格式
                            try {
                                DownRateResponse baseEntity = new Gson().fromJson(json, DownRateResponse.class);
                                if (baseEntity.getErrorCode().equals("0")) {
                                    DownRateMqttBean downRateMqttBean = baseEntity.getData();

                                    // A started order is treated as another person's when either
                                    // the account id or the account type differs.
                                    if (userInfo.accountId != downRateMqttBean.getAccountId() || userInfo.GroupID != downRateMqttBean.getAccountType()) {
                                        showErrorDialog("他人正在使用，请稍后重试");
                                    } else {
                                        startDownRateTimer(downRateMqttBean.getPerMoney(), downRateMqttBean.getTimeIds());
                                        refreshUserBalance();
                                    }


                                } else {
                                    // On a failure code, devTypeStatus 5 devices get the Bluetooth
                                    // offer and others the server's message.
                                    if (deviceInfo.devTypeStatus == 5) {
                                        showBluetoothSwitchPrompt();
                                    } else {
                                        showErrorDialog(baseEntity.getMessage());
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

    /**
     * Asks for the finished session's consumption by timeIds alone. Success opens the bill screen.
     * Otherwise showMessage displays the server text, state stays 2 and no further poll is
     * scheduled.
     */
    public final void requestConsumeInfo() {
        FormBody body = (new FormBody.Builder())
                .add("timeIds", timeIds)
                .add("telPhone", userInfo.telPhone)
                .add("version", SdkGlobals.version)
                .add("phoneSystem", "android")
                .add("loginCode", userInfo.loginCode)
                .build();
        Request request = (new Request.Builder())
                .url(AccountHelper.baseUrl + "order/query/consume/info")
                .post(body)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorDialog("请重试");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String json = response.body().string();
                // 更新ui
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (GlobalTools.isJson(json)) {  //判断接口返回是否是json格式
                            try {
                                PublicPostConsumeData baseEntity = new Gson().fromJson(json, PublicPostConsumeData.class);
                                if (baseEntity.getErrorCode().equals("0")) {
                                    showConsumeScreen(baseEntity);
                                } else {
                                    showMessage(baseEntity.getMessage());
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

    public final void showBluetoothSwitchPrompt() {

        // The progress bar is hidden first, so it stops even when alertDialog is null and no
        // prompt appears.
        hideProgress();
        if (alertDialog == null) {
            return;
        }

        alertDialog.withTitle(getString(R.string.tips))
                .withMessage("设备网络不可用，是否切换为蓝牙模式")
                .withEffect(Effectstype.Fadein)
                .withCancelable(false)
                .withFirstButtonText(getString(R.string.no))
                .withFirstButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                })
                .withSecondButtonText(getString(R.string.yes))
                .withSecondButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        // From Android 12 (VERSION_CODES.S) Bluetooth scan and connect are runtime
                        // permissions, so they are checked before switching. Older versions switch
                        // straight away.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            PermissionUtils.checkAndRequestMorePermissions(appContext, new String[]{
                                    Manifest.permission.BLUETOOTH_SCAN,
                                    Manifest.permission.BLUETOOTH_CONNECT
                            }, new PermissionUtils.PermissionRequestCallBack() {
                                @Override
                                public void onHasPermission() {
                                    launchBathBtActivity();
                                }

                                @Override
                                public void onPermissionDenied(List<String> list, boolean b) {
                                    showPermissionDialog("蓝牙权限");
                                }

                                @Override
                                public void onPermissionGranted(List<String> list, boolean b) {
                                    // The boolean passed to onPermissionGranted decides: true
                                    // switches to Bluetooth, false shows the permission dialog.
                                    if (b) {
                                        launchBathBtActivity();
                                    } else {
                                        showPermissionDialog("蓝牙权限");
                                    }
                                }
                            });
                        } else {
                            launchBathBtActivity();
                        }
                    }
                })
                .show();
    }

    /**
     * The dialog's acknowledge button dismisses it and leaves the page open.
     */
    public final void showErrorDialog(String message) {
        showFinishDialog(message, false);
    }

    /**
     * 显示错误弹窗。
     *
     * @param message 错误消息
     * @param isFinish 确认后是否关闭当前页面
     */
    public final void showFinishDialog(String message, final boolean isFinish) {

        // alertDialog is inherited. When it is null no dialog appears, but the progress bar is
        // still hidden.
        hideProgress();
        if (alertDialog == null) {
            return;
        }

        alertDialog.withTitle(getString(R.string.tips))
                .withMessage(message)
                .withEffect(Effectstype.Fadein)
                .withCancelable(false)

                .withSecondButtonText(getString(R.string.i_known))
                .withSecondButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        if (isFinish) {
                            finish();
                        }
                    }
                })
                .show();
    }


    private void showInsufficientBalanceDialog() {
        // Both amounts are shown with two decimals. For example, perMoney 2.5 and a balance of
        // 1200 thousandths give 2.50 and 1.20.
        NumberFormat format = new DecimalFormat("0.00");
        String costMoneyStr = format.format(perMoney);
        String balanceMoneyStr = format.format((float) (userInfo.accountMoney + userInfo.accountGivenMoney) / 1000.0);
        ConfirmDialogBuilder confirmDialogBuilder = new ConfirmDialogBuilder(this).create();
        confirmDialogBuilder.setTitle("确定")
                .setMessage(String.format("消费金额:￥%s元\n账户余额:￥%s元", costMoneyStr, balanceMoneyStr))
                .setSubMessage("当前余额不足，请充值！")
                .setPositiveButton("立即充值", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KlToZxlEvent event = new KlToZxlEvent(0, 0);
                        EventBus.getDefault().q(event);
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
        confirmDialogBuilder.show();
    }

    /**
     * Used for snWater codes 311 and 313. Confirming closes the page, and cancelling keeps it open
     * with no session started.
     */
    private void showExitDialog(String message) {

        hideProgress();
        if (alertDialog == null) {
            return;
        }

        alertDialog.withTitle(getString(R.string.tips))
                .withMessage(message)
                .withEffect(Effectstype.Fadein)
                .withCancelable(false)

                .withFirstButtonText(getString(R.string.cancel))
                .withFirstButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                })
                .withSecondButtonText(getString(R.string.sure))
                .withSecondButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        finish();
                    }
                })
                .show();
    }


    /**
     * 洗浴开始
     */
    public final void startDownRateTimer(int perMoney, String timeIds) {
        // Entered when a start is confirmed. Storing timeIds and moving to state 1 is what makes
        // startCloseOrder and the close-result parsing in setMessage work. No countdown runs here;
        // the session waits for a tap on usingImage.
        startControlHideTimer();
        this.timeIds = timeIds;
        state = 1;
        showStartingView();
    }

    /**
     * 准备结束
     */
    public final void startCloseOrder() {
        // Setting state 1 first makes the countdown poll requestCloseOrderResult and makes MQTT
        // payloads parse as close results.
        state = 1;
        showLoading();
        FormBody body = (new FormBody.Builder())
                .add("deviceSncode", deviceInfo.snCode)
                .add("timeIds", timeIds)
                .add("telPhone", userInfo.telPhone)
                .add("version", SdkGlobals.version)
                .add("phoneSystem", "android")
                .add("loginCode", userInfo.loginCode)
                .build();
        Request request = (new Request.Builder())
                .url(AccountHelper.baseUrl + "order/send/closeOrder")
                .post(body)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorDialog("结束失败请重试");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String json = response.body().string();
                // 更新ui
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (GlobalTools.isJson(json)) {  //判断接口返回是否是json格式
                            try {
                                BaseEntity baseEntity = new Gson().fromJson(json, BaseEntity.class);
                                // Code 0 waits about 4 s for the close result. 308 means the
                                // device is already closed, and the page ends after the dialog.
                                // 309 reports a wrong order number and leaves the page open.
                                if (baseEntity.getErrorCode().equals("0")) {
                                    setCountdownAndRun(5);
                                } else if (baseEntity.getErrorCode().equals("308")) {
                                    showFinishDialog("设备已关闭,请前往账单查看", true);
                                } else if (baseEntity.getErrorCode().equals("309")) {
                                    showErrorDialog("订单号错误，请重试");
                                } else {
                                    showMessage(baseEntity.getMessage());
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
     * 查询流水号。
     */
    public final void querySnWater() {
        // Resetting state to 0 routes both the countdown poll and incoming MQTT payloads to
        // start-result handling, including when a refresh tap repeats this query.
        state = 0;
        showLoading();
        FormBody body = (new FormBody.Builder())
                .add("deviceSncode", deviceInfo.snCode)
                .add("telPhone", userInfo.telPhone)
                .add("trade_no", tradeNo)
                .add("version", SdkGlobals.version)
                .add("phoneSystem", "android")
                .add("loginCode", userInfo.loginCode)
                .build();
        Request request = (new Request.Builder())
                .url(AccountHelper.baseUrl + "order/downRate/snWater")
                .post(body)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure offers Bluetooth on devTypeStatus 5 devices and shows
                        // a retry message otherwise.
                        if (deviceInfo.devTypeStatus == 5) {
                            showBluetoothSwitchPrompt();
                        } else {
                            showErrorDialog("请重试");
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String json = response.body().string();
                // 更新ui
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (GlobalTools.isJson(json)) {  //判断接口返回是否是json格式
                            try {
                                SnWaterResponse snWaterResponse = new Gson().fromJson(json, SnWaterResponse.class);
                                // Code 0 waits about 4 s for the start result. 305 shows the
                                // low-balance dialog. 307 means the device is already on, and the
                                // session continues only for its owner. 311 and 313 offer to leave
                                // the page. 207, 210, 211 and 388 only show the message. Any other
                                // code falls back to the Bluetooth offer on devTypeStatus 5
                                // devices.
                                if (snWaterResponse.getErrorCode().equals("0")) {
                                    setCountdownAndRun(5);
                                } else if (snWaterResponse.getErrorCode().equals("305")) {
                                    showBalanceLowDialog();
                                } else if (snWaterResponse.getErrorCode().equals("307")) {
                                    // 设备已开启
                                    if (snWaterResponse.getData() != null) {
                                        // With code 307 but no data, no dialog or view change
                                        // follows.
                                        if (!snWaterResponse.getData().isOwner()) {
                                            showErrorDialog("他人正在使用，请稍后重试");
                                        } else {
                                            startDownRateTimer(snWaterResponse.getData().getPerMoney(), snWaterResponse.getData().getTimeIds());
                                        }
                                    }

                                } else if (snWaterResponse.getErrorCode().equals("311")) {
                                    showExitDialog(getString(R.string.no_interrupt_tips));
                                } else if (snWaterResponse.getErrorCode().equals("313")) {
                                    showExitDialog(snWaterResponse.getMessage());
                                } else if (snWaterResponse.getErrorCode().equals("207") || snWaterResponse.getErrorCode().equals("210") || snWaterResponse.getErrorCode().equals("211") || snWaterResponse.getErrorCode().equals("388")) {
                                    // 以上错误只提示，不切换蓝牙模式
                                    showErrorDialog(snWaterResponse.getMessage());
                                } else {
                                    if (deviceInfo.devTypeStatus == 5) {
                                        showBluetoothSwitchPrompt();
                                    } else {
                                        showErrorDialog(snWaterResponse.getMessage());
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


    /**
     * Shown for snWater code 305. Both buttons dismiss it.
     */
    private void showBalanceLowDialog() {
        hideProgress();
        if (alertDialog == null) {
            return;
        }

        alertDialog.withTitle(getString(R.string.tips))
                .withMessage(getString(R.string.yuebuzu_tips))
                .withEffect(Effectstype.Fadein)
                .withCancelable(false)
                .withFirstButtonText(getString(R.string.cancel))
                .withFirstButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                })
                .withSecondButtonText(getString(R.string.charge))
                .withSecondButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                })
                .show();
    }

    private void refreshUserBalance() {
        // Skipped entirely when AccountHelper reports no network. Request failures are ignored,
        // leaving the old balance on screen.
        if (AccountHelper.isNetworkAvailable(appContext)) {
            HttpUrl.Builder httpBuider = HttpUrl.parse(AccountHelper.baseUrl + "user/info").newBuilder();
            httpBuider.addQueryParameter("projectId", String.valueOf(userInfo.projectId));
            httpBuider.addQueryParameter("telPhone", String.valueOf(userInfo.telPhone));
            httpBuider.addQueryParameter("loginCode", userInfo.loginCode);
            httpBuider.addQueryParameter("phoneSystem", "android");
            httpBuider.addQueryParameter("version", SdkGlobals.version);

            Request request = (new Request.Builder()).url(httpBuider.build()).get().build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    final String json = response.body().string();
                    // 更新ui
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (GlobalTools.isJson(json)) {  //判断接口返回是否是json格式
                                try {
                                    PublicGetData baseEntity = new Gson().fromJson(json, PublicGetData.class);
                                    if (baseEntity.errorCode.equals("0")) {
                                        // The data field is parsed again as a UserInfo. The
                                        // loginCode from memory is copied onto it before storing,
                                        // so the saved record keeps the current login.
                                        UserInfo userInfo1 = new Gson().fromJson(baseEntity.data, UserInfo.class);

                                        if (userInfo1 != null) {
                                            userInfo1.loginCode = userInfo.loginCode;
                                            SharedPreferences.Editor editor = adminPrefs.edit();
                                            editor.putString("user_phone_num", "" + userInfo1.telPhone);
                                            Gson gson = new Gson();
                                            String userstr = gson.toJson(userInfo1);
                                            editor.putString("user_info", userstr);
                                            editor.putInt("is_user", userInfo1.GroupID);
                                            // apply writes to disk in the background but updates
                                            // the in-memory preferences at once, so readUserInfo
                                            // just below already sees the new user_info.
                                            editor.apply();
                                            try {
                                                remainMoneyText.setText(AccountHelper.formatMoney(userInfo1.accountMoney + userInfo1.accountGivenMoney, getString(R.string.yuan1)));
                                                // Replacing userInfo makes later balance checks in
                                                // onClick and the dialogs use the fresh amounts.
                                                userInfo = AccountHelper.readUserInfo(adminPrefs);
                                            } catch (Exception e) {
                                                e.printStackTrace();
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
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unbindService(mqttConnection);
        // Removing the callback stops a pending poll from firing after the page is gone. The
        // unbind and unregister match the bind in initData and the register in onCreate.
        handler.removeCallbacks(countdownRunnable);
        EventBus.getDefault().unregister(this);
        if (hideControl != null) {
            hideControl.endHideTimer();
        }
    }

    /**
     * The retry button sends the same KlToZxlTradeEvent(0) as postTradeEvent, so the answer again
     * arrives in onZxlToKlEvent.
     */
    private void showOrderEmptyDialog() {
        if (alertDialog == null) {
            return;
        }
        alertDialog.withTitle(getString(R.string.tips))
                .withMessage("订单号为空，请重试")
                .withEffect(Effectstype.Fadein)
                .withCancelable(false)
                .withFirstButtonText(getString(R.string.cancel))
                .withFirstButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                })
                .withSecondButtonText("重试")
                .withSecondButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        // 重新请求订单号
                        KlToZxlTradeEvent klToZxlEvent = new KlToZxlTradeEvent(0);
                        EventBus.getDefault().t(klToZxlEvent);
                    }
                })
                .show();
    }

    /**
     * Confirming only requests an order number. The start request is sent later, when
     * onZxlToKlEvent receives the number and calls querySnWater.
     */
    private void confirmStart() {
        ConfirmDialogBuilder confirmDialogBuilder = new ConfirmDialogBuilder(this).create();
        confirmDialogBuilder.setTitle("确定")
                .setMessage("您是否确定用水？")
                .setPositiveButton("立即启动", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 调用订单号查询
                        postTradeEvent();
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
        confirmDialogBuilder.show();
    }

    /**
     * second must be at least 1, because the runnable stops only on exactly 0. With 5 the first
     * run is immediate (5 to 4) and four more follow at 1 s intervals, so the query fires about 4
     * s after this call. Calling this again before it ends cancels the pending run and starts the
     * countdown over.
     */
    public final void setCountdownAndRun(int second) {
        countdown = second;
        handler.removeCallbacks(countdownRunnable);
        handler.post(countdownRunnable);
    }

    /**
     * Stores the device as JSON under two keys suffixed with AccountHelper's user key, passes it
     * to BathBtActivity under KEY_DEVICE_INFO, and finishes this network page.
     */
    public final void launchBathBtActivity() {
        SharedPreferences.Editor editor = adminPrefs.edit();
        editor.putString("last_use_device" + AccountHelper.getUserKey(adminPrefs), new Gson().toJson(deviceInfo));
        editor.putString("user_brathe" + AccountHelper.getUserKey(adminPrefs), new Gson().toJson(deviceInfo));
        editor.apply();
        // 创建Intent对象
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(appContext, BathBtActivity.class);
        // 将数据存储到Bundle对象中
        bundle.putSerializable("KEY_DEVICE_INFO", deviceInfo);
        // 将Bundle对象存储到Intent对象中
        intent.putExtras(bundle);
        // 启动新的Activity
        startActivity(intent);
        finish();
    }

}
