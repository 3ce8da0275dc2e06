/*
 * Runs one network-mode blower session: it loads the saved user, takes the device from the launch
 * intent, binds the MQTT service and then asks the server for the device status. The status code
 * decides the screen: idle (prepare layout or straight to model selection), in use, or an error
 * dialog. A chosen model comes back through onNewIntent, and submitModelOrder posts the order.
 * That starts a short countdown; an MQTT reply in setMessage settles the result and cancels it, or
 * the countdown runs out and the status is queried again. String messages in onevetMsg open the
 * bill when time runs out, close the screen after a bind, and refresh the balance.
 */
package com.sollator.sdk.ui.blower;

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

import app.ads.AdsHelper;
import app.sdk.SdkGlobals;
import helper.AccountHelper;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.sollator.sdk.R;
import com.sollator.sdk.base.BaseActivity;
import com.sollator.sdk.databean.BlowerModelInfo;
import com.sollator.sdk.databean.DeviceInfo;
import com.sollator.sdk.databean.KlAdsEvent;
import com.sollator.sdk.databean.KlToZxlEvent;
import com.sollator.sdk.databean.SnWasherMqttBean;
import com.sollator.sdk.databean.UserInfo;
import com.sollator.sdk.mqtt.IGetMessageCallBack;
import com.sollator.sdk.mqtt.MQTTService;
import com.sollator.sdk.mqtt.MqttServiceConnection;
import com.sollator.sdk.response.PublicGetData;
import com.sollator.sdk.response.SnWasherResponse;
import com.sollator.sdk.response.SnWasherStatusResponse;
import com.sollator.sdk.ui.H5Activity;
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

/**
 * 网络模式吹风机
 */
public class BlowerNetActivity extends BaseActivity implements View.OnClickListener, IGetMessageCallBack {

    public LinearLayout advLayout;//广告view
    public DragImageButton advButton;
    public TimeView timeView;//使用时长倒计时
    public TextView titleText;//顶部标题
    public TextView locationText;//设备地址
    public TextView modelText;//模式名称
    public TextView remainMoneyText;//余额
    public LinearLayout refreshLayout;//刷新布局
    public ProgressBar progressBar;//刷新动画
    public ImageView iconView;//状态图片
    public LinearLayout prepareLayout;//准备中
    public LinearLayout startingLayout;//使用中
    public LinearLayout retryLayout;//重试
    public LinearLayout modelLayout;//模式布局
    public Button rechargeButton;//充 值
    /**
     * Set only in onNewIntent and null until a model is chosen. The refresh click uses it to
     * choose between querying the status again and resubmitting the order, and startUsing reads
     * its name and times in the order and MQTT paths.
     */
    public BlowerModelInfo modelInfo;//所选模式
    public DeviceInfo deviceInfo;//设备信息
    public MqttServiceConnection mqttConnection;//消息服务
    /**
     * modelName and modelPrice are stored by startUsing and passed to goToBillActivity when
     * "time_over" arrives.
     */
    public String modelName;
    public int modelPrice;
    /**
     * Set to 0 when the status reply has errorCode "0". As an int field it also starts at 0, so
     * the start button can open model selection before any status reply arrives.
     */
    public int runState;//0：空闲
    /**
     * Read from the IS_BIND_ALREADY extra. When true, an idle status skips the prepare layout and
     * opens model selection at once.
     */
    public boolean isBindAlready = false;//设备是否已经绑定
    /**
     * Filled from the TRADE_NO extra in onNewIntent, defaulting to "". The refresh click resubmits
     * only when it is non-empty.
     */
    public String tradeNo;//交易编号
    public HideControl hideControl;//不操作定时隐藏
    public int countdown = 0;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
     * the main thread, so countdownTask runs there and may touch views.
     */
    public final Handler handler = new Handler();
    /**
     * Holds the last non-null ad event from onKlAdsEvent. It is null until one arrives, and both
     * showUsingState and the ad click read it.
     */
    public KlAdsEvent adsEvent;//广告数据

    /**
     * One tick per second, the first one run at once by startCountdown. With 5 seconds: the ticks
     * read 4, 3, 2, 1 at 0 to 3 s, and at about 4 s the count reaches 0 and the status is queried
     * instead of posting another tick.
     */
    public Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if (countdown == 0) {
                fetchDeviceStatus();
            } else {
                handler.postDelayed(countdownTask, 1000);
            }
        }
    };

    /**
     * 获取用户信息
     */
    private void fetchUserInfo() {
        // With no network the method returns without a request or any message.
        if (AccountHelper.isNetworkAvailable(appContext)) {
            HttpUrl.Builder builder = HttpUrl.parse(AccountHelper.baseUrl + "user/info").newBuilder();
            builder.addQueryParameter("projectId", String.valueOf(userInfo.projectId));
            builder.addQueryParameter("telPhone", String.valueOf(userInfo.telPhone));
            builder.addQueryParameter("loginCode", userInfo.loginCode);
            builder.addQueryParameter("phoneSystem", "android");
            builder.addQueryParameter("version", SdkGlobals.version);

            String url = builder.build().toString();
            Request request = new Request.Builder().url(url).get().build();
            // The body is read on the OkHttp worker thread, and all view and preference work is
            // moved to the main thread through runOnUiThread. A failed request leaves the balance
            // as it was.
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    final String json = response.body().string();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A reply that is not JSON is dropped with no message.
                            if (GlobalTools.isJson(json)) {
                                try {
                                    Gson gson = new Gson();
                                    PublicGetData publicGetData = gson.fromJson(json, PublicGetData.class);
                                    if (publicGetData.errorCode.equals("0")) {
                                        UserInfo info = gson.fromJson(publicGetData.data, UserInfo.class);
                                        if (info != null) {
                                            // The current loginCode is copied onto the parsed info
                                            // before saving, so the stored record still carries
                                            // the token that later requests read from userInfo.
                                            info.loginCode = userInfo.loginCode;
                                            // Saves the phone, the whole user as JSON and GroupID
                                            // under is_user. apply() writes asynchronously, and
                                            // the in-memory preferences update at once, so
                                            // readUserInfo just below sees the new data.
                                            SharedPreferences.Editor editor = adminPrefs.edit();
                                            editor.putString("user_phone_num", "" + info.telPhone);
                                            editor.putString("user_info", new Gson().toJson(info));
                                            editor.putInt("is_user", info.GroupID);
                                            editor.apply();
                                            try {
                                                // The balance shown is accountMoney plus
                                                // accountGivenMoney, e.g. 10 + 2 gives 12, formatted
                                                // with the yuan1 unit. userInfo is then reloaded so
                                                // the field matches what was stored.
                                                remainMoneyText.setText(AccountHelper.formatMoney(info.accountMoney + info.accountGivenMoney, getString(R.string.yuan1)));
                                                userInfo = AccountHelper.readUserInfo(adminPrefs);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any parse or field failure shows only the json_error toast.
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
     * Must run before initView, which reads userInfo and deviceInfo. deviceInfo stays null when
     * the intent has no extras.
     */
    private void initData() {
        adminPrefs = getSharedPreferences("adminInfo", MODE_PRIVATE);
        userInfo = AccountHelper.readUserInfo(adminPrefs);
        if (getIntent().getExtras() != null) {
            deviceInfo = (DeviceInfo) getIntent().getExtras().getSerializable("KEY_DEVICE_INFO");
            isBindAlready = getIntent().getBooleanExtra("IS_BIND_ALREADY", false);
        }
        //连接MQTT
        mqttConnection = new MqttServiceConnection();
        Intent mqttServiceIntent = new Intent(this, MQTTService.class);
        mqttConnection.setCallBack(this);
        // The connection gets the string "android_" plus the phone and subscribes to "downRate_"
        // plus the phone. With this activity as callback, messages on that topic reach setMessage.
        mqttConnection.setServerUri("android_" + userInfo.telPhone);
        mqttConnection.setTopics(new String[]{"downRate_" + userInfo.telPhone});
        // BIND_AUTO_CREATE starts the service if it is not running. The binding is released in
        // onDestroy.
        bindService(mqttServiceIntent, mqttConnection, Context.BIND_AUTO_CREATE);

        KlAdsEvent klAdsEvent = new KlAdsEvent(0, 1);
        EventBus.f().q(klAdsEvent);
    }

    /**
     * Finds and wires the views, fills the title, location and balance, then ends with the first
     * status query, so every view exists before a reply can arrive.
     */
    private void initView() {
        titleText = findViewById(R.id.blower_using_title_tv);
        iconView = findViewById(R.id.blower_using_iv);
        prepareLayout = findViewById(R.id.blower_using_prepare_layout);
        startingLayout = findViewById(R.id.blower_using_starting_layout);
        retryLayout = findViewById(R.id.blower_using_retry_layout);
        modelLayout = findViewById(R.id.blower_using_model_layout);
        rechargeButton = findViewById(R.id.blower_using_recharge_btn);
        timeView = findViewById(R.id.blower_using_time_view);
        locationText = findViewById(R.id.blower_using_location_tv);
        modelText = findViewById(R.id.blower_using_model_tv);
        remainMoneyText = findViewById(R.id.blower_using_remain_money_tv);
        progressBar = findViewById(R.id.progressbar);
        advButton = findViewById(R.id.blower_using_adv_iv);
        advLayout = findViewById(R.id.blower_using_adv_layout);

        rechargeButton.setOnClickListener(this);
        retryLayout.setOnClickListener(this);
        advButton.setOnClickListener(this);

        findViewById(R.id.blower_using_back_tv).setOnClickListener(this);
        findViewById(R.id.blower_using_start_btn).setOnClickListener(this);
        findViewById(R.id.blower_using_question_tv).setOnClickListener(this);

        refreshLayout = findViewById(R.id.blower_using_refresh_layout);
        refreshLayout.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // With no model chosen yet the refresh repeats the status query. Otherwise it
                // resubmits the same model, but only when a trade number exists.
                if (modelInfo == null) {
                    //重新请求设备状态
                    fetchDeviceStatus();
                } else {
                    if (!TextUtils.isEmpty(tradeNo)) {
                        submitModelOrder(String.valueOf(modelInfo.getTypeId()));
                    }
                }
            }
        });

        if (!TextUtils.isEmpty(userInfo.projectName)) {
            titleText.setText(userInfo.projectName);
        }
        if (deviceInfo != null) {
            // Joins the place names with "-" and skips empty ones. LDName "A", empty LCName and
            // FJName "101" give "A-101"; LDName "A" alone gives "A-".
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(deviceInfo.LDName)) {
                sb.append(deviceInfo.LDName);
                sb.append("-");
            }
            if (!TextUtils.isEmpty(deviceInfo.LCName)) {
                sb.append(deviceInfo.LCName);
                sb.append("-");
            }
            if (!TextUtils.isEmpty(deviceInfo.FJName)) {
                sb.append(deviceInfo.FJName);
            }
            locationText.setText(sb.toString());
        }
        remainMoneyText.setText(AccountHelper.formatMoney(userInfo.accountMoney + userInfo.accountGivenMoney, getString(R.string.yuan1)));

        //刷新吹风机当前状态
        fetchDeviceStatus();
    }

    /** 打开模式选择 */
    private void openModelSelect() {
        // Opens model selection with the device. The chosen model is read later from the
        // model_chose extra in onNewIntent.
        Intent intent = new Intent(appContext, BlowerSelectModelActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_DEVICE_INFO", deviceInfo);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /** 隐藏刷新动画 */
    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /** 显示刷新动画 */
    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /** 启动不操作隐藏定时器 */
    private void restartHideTimer() {
        // Each call makes a new HideControl on the refresh layout and keeps only the newest in
        // hideControl, which onDestroy ends.
        if (refreshLayout != null) {
            hideControl = new HideControl(refreshLayout);
            hideControl.startHideTimer();
        }
    }


    /** 显示准备中，选择模式界面 */
    private void showPrepareLayout() {
        // Idle state: shows the prepare section and a usable recharge button, and hides the model,
        // ad, in-use and retry views.
        hideProgress();
        advButton.setVisibility(View.GONE);
        modelLayout.setVisibility(View.GONE);
        //重置充值按钮
        rechargeButton.setVisibility(View.VISIBLE);
        rechargeButton.setEnabled(true);
        prepareLayout.setVisibility(View.VISIBLE);
        startingLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
    }

    /** 显示使用中 */
    public final void showUsingState(boolean isSelect) {
        // In-use state: shows the model section and the animated blowing image, and hides
        // recharge. The ad helper gets the current adsEvent, which may still be null.
        hideProgress();
        modelLayout.setVisibility(View.VISIBLE);
        //重置充值按钮
        rechargeButton.setVisibility(View.GONE);
        rechargeButton.setEnabled(true);
        Glide.with(this).load(Integer.valueOf(R.drawable.blowing)).into(iconView);
        startingLayout.setVisibility(View.VISIBLE);
        prepareLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        AdsHelper.getInstance().showInterstitialImage(this, advButton, adsEvent, 7);
    }

    private void goToBluetoothActivity() {
        // Saves the device as JSON under two keys, each ending with the current user key, before
        // starting BlowerBtActivity and closing this screen.
        SharedPreferences.Editor editor = adminPrefs.edit();
        editor.putString("last_use_device" + AccountHelper.getUserKey(adminPrefs), new Gson().toJson(deviceInfo));
        editor.putString("user_direr" + AccountHelper.getUserKey(adminPrefs), new Gson().toJson(deviceInfo));
        editor.apply();

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(appContext, BlowerBtActivity.class);
        bundle.putSerializable("KEY_DEVICE_INFO", deviceInfo);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();

    }

    private void showBluetoothSwitchDialog() {
        // The progress bar is hidden even when no dialog exists and the method returns early.
        hideProgress();
        if (alertDialog == null) {
            return;
        }
        alertDialog.withTitle(getString(R.string.tips))//
                .withMessage("设备网络不可用，是否切换为蓝牙模式")//
                .withEffect(Effectstype.Fadein).withCancelable(false)
                .withFirstButtonText(getString(R.string.no)).withFirstButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                alertDialog.dismiss();
            }
        })
                .withSecondButtonText(getString(R.string.yes)).withSecondButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                alertDialog.dismiss();
                // From Android 12 (API S), BLUETOOTH_SCAN and BLUETOOTH_CONNECT are runtime
                // permissions, so the Bluetooth screen opens only when both are held or granted.
                // Older versions go straight there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PermissionUtils.checkAndRequestMorePermissions(appContext, new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"}, new PermissionUtils.PermissionRequestCallBack() {
                        @Override
                        public void onPermissionGranted(List<String> permissions, boolean isAllGranted) {
                            // If only some permissions are granted, the permission dialog is shown
                            // instead of switching.
                            if (isAllGranted) {
                                goToBluetoothActivity();
                            } else {
                                showPermissionDialog("蓝牙权限");
                            }
                        }

                        @Override
                        public void onHasPermission() {
                            goToBluetoothActivity();
                        }

                        @Override
                        public void onPermissionDenied(List<String> deniedPermission, boolean isShowTips) {
                            showPermissionDialog("蓝牙权限");
                        }
                    });
                } else {
                    goToBluetoothActivity();
                }
            }
        }).show();
    }

    /** 显示不能中断的情况 */
    public final void showNoInterruptDialog() {
        // Shown for code 311. Cancel keeps the screen; confirm closes this activity.
        hideProgress();
        if (alertDialog == null) {
            return;
        }
        alertDialog.withTitle(getString(R.string.tips))//
                .withMessage(getString(R.string.no_interrupt_tips))//
                .withEffect(Effectstype.Fadein).withCancelable(false).withFirstButtonText(getString(R.string.cancel)).withFirstButtonClick(new View.OnClickListener() {

            @Override
            public void onClick(View v1) {
                alertDialog.dismiss();
            }
        }).withSecondButtonText(getString(R.string.sure)).withSecondButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                alertDialog.dismiss();
                BlowerNetActivity.this.finish();
            }
        }).show();
    }

    /** 显示信息对话框 */
    private void showMessage2(String msg) {
        // A single-button notice that leaves the activity open.
        hideProgress();
        showMessageDialog(msg, false);
    }

    private void showMessageDialog(String msg, final boolean exit) {
        // With exit true, closing the dialog also finishes the activity.
        hideProgress();
        if (alertDialog == null) {
            return;
        }
        alertDialog.withTitle(getString(R.string.tips))//
                .withMessage(msg)//
                .withEffect(Effectstype.Fadein).withCancelable(false).withSecondButtonText(getString(R.string.i_known)).withSecondButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                alertDialog.dismiss();
                if (exit) {
                    finish();
                }
            }
        }).show();
    }

    /** 余额不足对话框 */
    private void showInsufficientBalance() {
        // Shown when the order submit returns code 305.
        hideProgress();
        if (alertDialog == null) {
            return;
        }
        alertDialog.withTitle(getString(R.string.tips))//
                .withMessage(getString(R.string.yuebuzu_tips))//
                .withEffect(Effectstype.Fadein).withCancelable(false).withFirstButtonText(getString(R.string.cancel))
                .withFirstButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v1) {
                        alertDialog.dismiss();
                    }
                })
                .withSecondButtonText(getString(R.string.charge)).withSecondButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                alertDialog.dismiss();
            }
        }).show();
    }

    /**
     * 开始使用
     */
    public final void startUsing(String modelName, int modelPrice, int useTime, boolean isUsing) {
        // Called for an in-use result from the status query, the order reply (307 as owner) or
        // MQTT (result 0, or 36 as owner). It stores the name and price for the bill, switches the
        // layout and starts the time view with useTime.
        restartHideTimer();
        BlowerNetActivity.this.modelName = modelName;
        BlowerNetActivity.this.modelPrice = modelPrice;
        showUsingState(isUsing);
        modelText.setText(modelName);
        //设置使用时长
        timeView.setVisibility(View.VISIBLE);
        timeView.setTime(useTime);
    }

    /**
     * 倒计时结束后查询设备状态
     */
    private void startCountdown(int seconds) {
        countdown = seconds;
        // Removing any pending tick first keeps a second submit from running two chains that would
        // lower the same counter twice per second.
        handler.removeCallbacks(countdownTask);
        handler.post(countdownTask);
    }


    /**
     * 提交模式
     */
    public final void submitModelOrder(String xfModel) {
        // Posts the order with the device code, model id, phone, version, trade number and login
        // token. A network failure falls back to a status query.
        showProgress();

        FormBody body = new FormBody.Builder()
                .add("deviceSncode", deviceInfo.snCode)
                .add("xfModel", xfModel)
                .add("telPhone", userInfo.telPhone)
                .add("version", SdkGlobals.version)
                .add("trade_no", tradeNo)
                .add("phoneSystem", "android")
                .add("loginCode", userInfo.loginCode)//用户令牌
                .build();

        Request request = new Request.Builder().url(AccountHelper.baseUrl + "order/downRate/snWasher").post(body).build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fetchDeviceStatus();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String json = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (GlobalTools.isJson(json)) {
                            try {
                                SnWasherResponse snWasherResponse = new Gson().fromJson(json, SnWasherResponse.class);
                                // Code 0 only means the order was accepted. The outcome is awaited
                                // over MQTT, and the 5-second countdown is the fallback if no
                                // message comes.
                                if (snWasherResponse.getErrorCode().equals("0")) {
                                    //等待MQTT结果，倒计时结束后查询设备状态
                                    startCountdown(5);
                                } else if (snWasherResponse.getErrorCode().equals("305")) {
                                    showInsufficientBalance();
                                } else if (snWasherResponse.getErrorCode().equals("307")) {
                                    // For 307 the reply says whether the caller owns the session.
                                    // The owner sees the in-use state with the server's perMoney
                                    // and the model's times. A non-numeric times value throws in
                                    // parseInt and ends in the json_error toast.
                                    if (!snWasherResponse.getData().isOwner()) {
                                        showMessage2("他人正在使用，请稍后重试");
                                    } else {
                                        //当前用户正在使用
                                        startUsing(modelInfo.getTypeName(), snWasherResponse.getData().getPerMoney(), Integer.parseInt(modelInfo.getTimes()), true);
                                    }
                                } else if (snWasherResponse.getErrorCode().equals("311")) {//不能中断
                                    showNoInterruptDialog();
                                } else if (snWasherResponse.getErrorCode().equals("306")) {
                                    // Code 306 and every unlisted code act alike: a device with
                                    // devTypeStatus 5 is offered the Bluetooth switch; any other
                                    // device shows the server message.
                                    if (deviceInfo.devTypeStatus == 5) {
                                        showBluetoothSwitchDialog();
                                    } else {
                                        showMessage2(snWasherResponse.getMessage());
                                    }
                                } else {
                                    if (deviceInfo.devTypeStatus == 5) {
                                        showBluetoothSwitchDialog();
                                    } else {
                                        showMessage2(snWasherResponse.getMessage());
                                    }
                                }
                            } catch (Exception e) {
                                Toast.makeText(appContext, R.string.json_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }//end onResponse
        });
    }

    /**
     * 进入账单界面
     */
    public final void goToBillActivity(String modelName, int modelPrice) {
        // Only the device MAC goes to the bill screen, and this activity closes.
        hideProgress();
        Intent intent = new Intent();
        intent.setClass(appContext, BlowerBillActivity.class);
        intent.putExtra("DEVICE_MAC", deviceInfo.devMac);
        startActivity(intent);
        finish();
    }

    /**
     * 查询设备状态
     */
    public final void fetchDeviceStatus() {
        // Shows progress and posts the device code, phone, version and token. Code 0 means idle,
        // 307 in use, 311 not interruptible and 306 unavailable.
        showProgress();

        FormBody body = new FormBody.Builder()
                .add("deviceSncode", deviceInfo.snCode)
                .add("telPhone", userInfo.telPhone)
                .add("version", SdkGlobals.version)
                .add("phoneSystem", "android")
                .add("loginCode", userInfo.loginCode)//用户令牌
                .build();

        Request request = new Request.Builder().url(AccountHelper.baseUrl + "order/downRate/snWasherStatus").post(body).build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed order submit falls back to this status query. For devTypeStatus 5
                        // the device is marked offline (isOnline = 0) before the Bluetooth switch
                        // is offered.
                        if(deviceInfo.devTypeStatus==5) {
                            deviceInfo.isOnline = 0;
                            showBluetoothSwitchDialog();
                        } else 
                            showMessage2("请重试");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String json = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (GlobalTools.isJson(json)) {
                            try {
                                SnWasherStatusResponse statusResponse = new Gson().fromJson(json, SnWasherStatusResponse.class);
                                if (statusResponse.getErrorCode().equals("0")) {
                                    hideProgress();
                                    runState = 0;
                                    // Idle device: a device already bound skips the prepare layout
                                    // and opens model selection.
                                    if (isBindAlready) {
                                        openModelSelect();
                                    } else {
                                        showPrepareLayout();
                                    }
                                } else if (statusResponse.getErrorCode().equals("307")) {
                                    //设备正在使用中
                                    if (statusResponse.getData() != null) {
                                        if (!statusResponse.getData().isOwner()) {
                                            showMessage2("他人正在使用，请稍后重试");
                                        } else {
                                            // Here the remaining time comes from the server's
                                            // getTime, not from the chosen model.
                                            startUsing(statusResponse.getData().getModelName(), statusResponse.getData().getPerMoney(), statusResponse.getData().getTime(), true);
                                            //更新余额
                                            fetchUserInfo();
                                        }
                                    }
                                } else if (statusResponse.getErrorCode().equals("311")) {//不能中断
                                    showNoInterruptDialog();
                                } else if (statusResponse.getErrorCode().equals("306")) {
                                    if (deviceInfo.devTypeStatus == 5) {
                                        showBluetoothSwitchDialog();
                                    } else {
                                        showMessage2(statusResponse.getMessage());
                                    }
                                } else {
                                    // Unlike the order path, unlisted status codes always show the
                                    // server message, whatever devTypeStatus is.
                                    showMessage2(statusResponse.getMessage());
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


    @Override
    public void onClick(View v) {
        // Clicks are routed by view id. The retry layout has a listener but does nothing, and the
        // start button works only while runState is 0.
        if (v.getId() == R.id.blower_using_back_tv) {
            finish();
        } else if (v.getId() == R.id.blower_using_start_btn) {
            if (runState == 0) {
                openModelSelect();
            }
        } else if (v.getId() == R.id.blower_using_retry_layout) {
            //重试区域点击不做处理
        } else if (v.getId() == R.id.blower_using_question_tv) {
            //问题
            Intent intent = new Intent(appContext, H5Activity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.blower_using_recharge_btn) {
            KlToZxlEvent toZxlEvent = new KlToZxlEvent(1, 7);
            EventBus.f().q(toZxlEvent);
        } else if (v.getId() == R.id.blower_using_adv_iv) {
            KlAdsEvent adsevt = new KlAdsEvent(2, 1, adsEvent.getAdsDic());
            EventBus.f().q(adsevt);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initData and initView, since initView looks up views and
        // ends with a status query.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blower_using);
        StatusBarUtil2.setStatusColor(this, false, true, R.color.color_95d041);

        EventBus.f().v(this);
        initData();
        initView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the device under the same key the launch intent uses.
        outState.putSerializable("KEY_DEVICE_INFO", deviceInfo);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Acts only when the new intent carries model_chose. The label changes at once, before the
        // server answers the order.
        if ((intent.getExtras() != null) && (intent.getExtras().getSerializable("model_chose") != null)) {
            modelInfo = (BlowerModelInfo) intent.getExtras().getSerializable("model_chose");
            tradeNo = intent.getExtras().getString("TRADE_NO", "");
            if (modelInfo != null) {
                modelText.setText(modelInfo.getTypeName());
                submitModelOrder(String.valueOf(modelInfo.getTypeId()));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds MQTT and removes the pending tick so no status query runs after destruction,
        // then stops the time view and ends the hide timer.
        unbindService(mqttConnection);

        handler.removeCallbacks(countdownTask);

        EventBus.f().A(this);
        timeView.stopTimer();
        if (hideControl != null) {
            hideControl.endHideTimer();
        }
    }

    @Override
    public void setMessage(String msg) {
        // MQTT result for this user's topic. createTime is in seconds, so it is multiplied by 1000
        // to compare with milliseconds.
        SnWasherMqttBean snWasher = new Gson().fromJson(msg, SnWasherMqttBean.class);
        //只处理5秒内产生的消息
        long interval = System.currentTimeMillis() - snWasher.getCreateTime() * 1000L;
        // Messages 5 seconds old or more are dropped. With createTime 1000, now at 1,003,200 ms
        // gives 3200 and is handled; now at 1,006,000 ms gives 6000 and is ignored.
        if (interval < 5 * 1000) {
            //收到结果，停止倒计时
            handler.removeCallbacks(countdownTask);
            if (snWasher.getResult() == 0) {
                startUsing(modelInfo.getTypeName(), snWasher.getPerMoney(), Integer.parseInt(modelInfo.getTimes()), true);
                //更新余额
                fetchUserInfo();
            } else if (snWasher.getResult() == 36) {//设备繁忙
                if (userInfo.accountId == snWasher.getAccountId() &&
                        userInfo.GroupID == snWasher.getAccountType()) {
                    startUsing(modelInfo.getTypeName(), snWasher.getPerMoney(), Integer.parseInt(modelInfo.getTimes()), true);
                } else {
                    showMessage2("他人正在使用，请稍后重试");
                }
            } else {
                // Any other result offers the Bluetooth switch for devTypeStatus 5 and a retry
                // notice otherwise.
                if (deviceInfo.devTypeStatus == 5) {
                    showBluetoothSwitchDialog();
                } else {
                    showMessage2("请重试");
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKlAdsEvent(KlAdsEvent event) {
        LogUtils.d((event == null) ? "" : event.toString());
        if (event != null) {
            adsEvent = event;
        }
    }

    @Subscribe
    public void onevetMsg(String msg) {
        if (msg.equals("time_over")) {
            //倒计时结束
            goToBillActivity(modelName, modelPrice);
        } else if (msg.equals("BLOWER_BLE_BIND") || msg.equals("BLOWER_BLE_NEW_BIND") || msg.equals("BLOWER_BT_NEW_BIND") || msg.equals("BLOWER_BT_BIND")) {
            //绑定成功，finish本界面
            if (!this.isFinishing()) {
                finish();
            }
        } else if (msg.equals("recharge_success")) {
            //充值成功
            fetchUserInfo();
        } else if (msg.equals("money_change")) {
            userInfo = AccountHelper.readUserInfo(adminPrefs);
            remainMoneyText.setText(AccountHelper.formatMoney(userInfo.accountMoney + userInfo.accountGivenMoney, getString(R.string.yuan1)));
        }
    }
}
