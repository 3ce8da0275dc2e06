/*
 * Runs one washing-machine session over Bluetooth, combining device replies with server calls.
 * onCreate reads the device and chosen mode, sets up the adapter and bond receiver and the
 * BluetoothClient handler, then connects. Once connected, the device config is queried, and
 * chaxueNewshebeiOnback decides from the bind project and status whether to start, resume or show
 * a dialog. Starting posts to order/downRate/washer, sends the returned down data (after a key
 * step when hasKey and protocol "20" hold), then waits five seconds for startDeal. Consumption
 * records reported through caijishujuOnback are uploaded with a signature, and any clear key in
 * the reply goes back to the device. Fields such as randomBytes, protocolType, downFateEntity and
 * washingModel carry state between these asynchronous steps, so the device query must come before
 * the start request and the upload.
 */
package com.sollator.sdk.ui.wash;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.sollator.bluesdk.utils.WaterCodeListener;
import com.sollator.sdk.R;
import com.sollator.sdk.base.BaseActivity;
import com.sollator.sdk.databean.DeviceInfo;
import com.sollator.sdk.databean.KlAdsEvent;
import com.sollator.sdk.databean.KlToZxlEvent;
import com.sollator.sdk.databean.UserInfo;
import com.sollator.sdk.databean.WashingModelInfo;
import com.sollator.sdk.response.DownFateEntity;
import com.sollator.sdk.response.OrderByMacResponse;
import com.sollator.sdk.response.PublicGetData;
import com.sollator.sdk.response.PublicPostConsumeData;
import com.sollator.sdk.ui.H5Activity;
import com.sollator.sdk.utils.AesEncodeUtil;
import com.sollator.sdk.utils.DeviceInfoManager;
import com.sollator.sdk.utils.GlobalTools;
import com.sollator.sdk.utils.HideControl;
import com.sollator.sdk.utils.LogUtils;
import com.sollator.sdk.utils.MD5Util;
import com.sollator.sdk.utils.OnClickUtils;
import com.sollator.sdk.utils.OnMultiClickListener;
import com.sollator.sdk.utils.StatusBarUtil2;
import com.sollator.sdk.widget.DragImageButton;
import com.sollator.sdk.widget.Effectstype;
import com.sollator.sdk.widget.TimeView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import bluetooth.BluetoothClient;

import helper.AccountHelper;
import api.ApiUrls;

import app.ads.AdsHelper;
import app.protocol.BleDataHelper;
import app.protocol.CommandSender;
import app.protocol.HexUtil;
import app.sdk.SdkGlobals;

/**
 * Passed to BleDataHelper.setListener as the WaterCodeListener, so parsed device data (fed in by
 * handler message 6) reaches the callback methods below; View.OnClickListener covers the fixed
 * buttons wired in initView.
 */
public class WashingBtActivity extends BaseActivity implements View.OnClickListener, WaterCodeListener {
    /**
     * Delay for handler message 5: 60 × 1000 = 60000 ms after the last connect or successful
     * device query, a connection that is still open is dropped and the retry view is shown.
     */
    public static final int TIMEOUT_MS = 60*1000;
    /**
     * Read from the intent or from saved state; devMac addresses the connection, and a non-empty
     * keyNo sets hasKey.
     */
    public DeviceInfo deviceInfo;
    /**
     * Mode picked on WashingSelectModelActivity. When non-null, an idle device status triggers a
     * start request. It is cleared after a consume report, an accepted upload, recreation or
     * destroy.
     */
    public WashingModelInfo washingModel;
    /**
     * Latest ad event received on the main thread; the ad button and the running-view interstitial
     * read it.
     */
    public KlAdsEvent adsEvent;
    public BluetoothClient bleClient;

    public TextView titleText;
    public ImageView stateImage;
    public ImageView washingImage;
    public LinearLayout startingLayout, retryLayout, modelLayout;
    public Button rechargeButton;
    public TimeView timeView;
    public TextView locationText;
    public TextView modelText;
    public TextView remainMoneyText;
    public ProgressBar progressBar;
    public DragImageButton advButton;
    public LinearLayout advLayout;
    public LinearLayout refreshLayout;

    /**
     * Set from the latest consumption record; fanhuicunchuOnback compares accountId with the
     * signed-in user before opening the bill.
     */
    public int accountType;
    public int accountId;
    /**
     * From the intent or onNewIntent. It is sent as trade_no when starting, and the refresh
     * control reconnects only when it is non-empty.
     */
    public String tradeNo;
    public int macTypeHigh,macTypeLow; // MAC地址类型 高低字节
    /**
     * Random data from the last device query. It is hex-encoded into both the start request and
     * the upload signature, so chaxueNewshebeiOnback must set it first.
     */
    public byte[] randomBytes;
    /**
     * Protocol reported by the device query. "20" together with hasKey adds the key step before
     * the start data, and the value is passed along when clear keys are sent.
     */
    public String protocolType = "";

    public String modelLabel;
    public int remainSeconds;

    /**
     * When true and no mode is chosen, an idle device opens mode selection instead of leaving the
     * recharge view.
     */
    public boolean alreadyBound = false;
    public boolean hasKey = false;
    public HideControl hideControl;
    /**
     * Start response kept because sendDownData and postConsumeData read it later, from device
     * callbacks.
     */
    public DownFateEntity downFateEntity;
    public PublicPostConsumeData consumeResponse;
    /**
     * Never reset, so it counts rejected uploads over the whole life of the page.
     */
    public int retryCount = 0;
    public BluetoothAdapter bluetoothAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_washing_using);
        StatusBarUtil2.setStatusColor(this, false, true, R.color.color_ffd022);
        EventBus.f().v(this);
        if (savedInstanceState != null) {//如果页面被销毁 重新获取被销毁的数据
            deviceInfo = (DeviceInfo) savedInstanceState.getSerializable("KEY_DEVICE_INFO");
        }

        // loadIntentData runs after the restore, so extras on the launching intent replace the
        // restored deviceInfo when present.
        loadIntentData(getIntent());
        // initView also creates bluetoothAdapter and bleClient through registerBluetoothReceiver,
        // and connectDevice below needs both, so this order must hold.
        initView();

        // After recreation the chosen mode is dropped, so the next idle status does not send a
        // second start request.
        if (savedInstanceState != null) {
            washingModel = null;
        }

        connectDevice();
    }

    /**
     * Mode selection comes back here with model_chose and TRADE_NO. A non-null mode updates the
     * label and reconnects, and an idle status from that query then requests the start.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getExtras() != null && intent.getExtras().getSerializable("model_chose") != null) {
            this.washingModel = (WashingModelInfo) intent.getExtras().getSerializable("model_chose");
            tradeNo = intent.getExtras().getString("TRADE_NO", "");
            if (washingModel != null) {
                modelText.setText(washingModel.getTypeName());
                connectDevice();
            }
        }
    }

    private void loadIntentData(Intent intent) {
        // Reloads the stored user before anything reads userInfo, because initView dereferences it
        // straight away.
        adminPrefs = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        userInfo = AccountHelper.readUserInfo(adminPrefs);

        if (intent.getExtras() != null) {
            this.deviceInfo = (DeviceInfo) getIntent().getExtras().getSerializable("KEY_DEVICE_INFO");
            this.alreadyBound = intent.getBooleanExtra("IS_BIND_ALREADY", false);
            this.washingModel = (WashingModelInfo) intent.getExtras().getSerializable("model_chose");
            tradeNo = intent.getExtras().getString("TRADE_NO", "");
        }
        if (deviceInfo != null) {
            this.hasKey = !TextUtils.isEmpty(deviceInfo.keyNo);
        }
        // Posts a KlAdsEvent(0, 1). This page also subscribes to KlAdsEvent, and onKlAdsEvent
        // keeps the latest one.
        KlAdsEvent event = new KlAdsEvent(0, 1);
        EventBus.f().q(event);
    }

    private void initView() {
        titleText = (TextView) findViewById(R.id.washing_using_title_tv);
        stateImage = (ImageView) findViewById(R.id.washing_using_state_iv);

        washingImage = (ImageView) findViewById(R.id.washing_using_iv);
        startingLayout = (LinearLayout) findViewById(R.id.washing_using_starting_layout);
        retryLayout = (LinearLayout) findViewById(R.id.washing_using_retry_layout);
        modelLayout = (LinearLayout) findViewById(R.id.washing_using_model_layout);
        rechargeButton = (Button) findViewById(R.id.washing_using_recharge_btn);
        timeView = (TimeView) findViewById(R.id.washing_using_time_view);
        locationText = (TextView) findViewById(R.id.washing_using_location_tv);
        modelText = (TextView) findViewById(R.id.washing_using_model_tv);
        remainMoneyText = (TextView) findViewById(R.id.washing_using_remain_money_tv);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        advButton = (DragImageButton) findViewById(R.id.washing_using_adv_iv);
        advLayout = (LinearLayout) findViewById(R.id.washing_using_adv_layout);

        stateImage.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        retryLayout.setOnClickListener(this);
        advButton.setOnClickListener(this);
        findViewById(R.id.washing_using_back_tv).setOnClickListener(this);
        findViewById(R.id.washing_using_question_tv).setOnClickListener(this);
        refreshLayout = (LinearLayout) findViewById(R.id.washing_using_refresh_layout);
        // Reconnects only when there is a trade number, so a page opened without one ignores the
        // tap.
        refreshLayout.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                if (!TextUtils.isEmpty(tradeNo))
                    connectDevice();
            }
        });

        registerBluetoothReceiver();

        if (!TextUtils.isEmpty(userInfo.projectName)) {
            titleText.setText(userInfo.projectName);
        }

        // Joins the names with dashes. For example, LDName "A", LCName "3" and FJName "101" give
        // "A-3-101"; an empty FJName leaves a trailing dash, as in "A-3-".
        if (deviceInfo != null) {
            StringBuilder location = new StringBuilder();
            if (!TextUtils.isEmpty(deviceInfo.LDName)) {
                location.append(deviceInfo.LDName);
                location.append("-");
            }
            if (!TextUtils.isEmpty(deviceInfo.LCName)) {
                location.append(deviceInfo.LCName);
                location.append("-");
            }
            if (!TextUtils.isEmpty(deviceInfo.FJName)) {
                location.append(deviceInfo.FJName);
            }
            locationText.setText(location.toString());
        }

        // The balance shown is cash plus given money, both from the stored user.
        remainMoneyText.setText(AccountHelper.formatMoney(userInfo.accountMoney + userInfo.accountGivenMoney, getString(R.string.yuan1)));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only deviceInfo survives recreation; onCreate reads it back under the same key.
        outState.putSerializable("KEY_DEVICE_INFO", deviceInfo);
    }

    /**
     * Runs on the main thread; a null event keeps the previous adsEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKlAdsEvent(KlAdsEvent event) {
        LogUtils.d(event == null ? "" : event.toString());
        if (event != null) {
            this.adsEvent = event;
        }
    }

    /**
     * Routes plain string events. time_over re-queries the config, WASH_BT_BIND releases
     * Bluetooth, WASH_NET_BIND and WASH_BLE_BIND close the page, recharge_success refetches the
     * user, and money_change re-reads the balance from preferences. No threadMode is set, so it
     * runs on the posting thread.
     */
    @Subscribe
    public void onevetMsg(String msg) {
        if (msg.equals("time_over")) {
            CommandSender.queryConfig(bleClient, true);
        } else if (msg.equals("WASH_BT_BIND")) {
            releaseBluetooth();
        } else if (!msg.equals("WASH_NET_BIND") && !msg.equals("WASH_BLE_BIND")) {
            if (msg.equals("recharge_success")) {
                fetchUserInfo();
            } else if (msg.equals("money_change")) {
                UserInfo info = AccountHelper.readUserInfo(adminPrefs);
                userInfo = info;
                remainMoneyText.setText(AccountHelper.formatMoney(info.accountMoney + info.accountGivenMoney, getString(R.string.yuan1)));
            }
        } else if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps on the same view within 2000 ms of the previous one are ignored.
        if (OnClickUtils.isFastDoubleClick(v.getId(), 2000L)) {
            return;
        }

        if (v.getId() == R.id.washing_using_back_tv) {
            finish();
        } else if (v.getId() == R.id.washing_using_state_iv) {
            openModelSelect();
        } else if (v.getId() == R.id.washing_using_retry_layout) {
            connectDevice();
        } else if (v.getId() == R.id.washing_using_question_tv) {
            startActivity(new Intent(appContext, H5Activity.class));
        } else if (v.getId() == R.id.washing_using_recharge_btn) {
            // Recharge is handed off as a KlToZxlEvent(1, 2) rather than opened here.
            KlToZxlEvent klToZxlEvent = new KlToZxlEvent(1, 2);
            EventBus.f().q(klToZxlEvent);
        } else if (v.getId() == R.id.washing_using_adv_iv) {
            // Reuses the ad dictionary from the last received adsEvent.
            KlAdsEvent adsEvent = new KlAdsEvent(2, 1, this.adsEvent.getAdsDic());
            EventBus.f().q(adsEvent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After unsubscribing, Bluetooth is released. alertDialog is then nulled, so late network
        // or device callbacks hit the early returns in the dialog helpers instead of showing on a
        // closing page.
        EventBus.f().A(this);
        releaseBluetooth();
        alertDialog = null;
        timeView.stopTimer();
        washingModel = null;
        if (hideControl != null) {
            hideControl.endHideTimer();
        }
    }

    /**
     * Shows progress, then either asks for Bluetooth to be enabled, queries at once when the
     * client reports state 2, or connects by MAC. Connection results come back through handler.
     */
    private void connectDevice() {
        showProgress();
        if (!bluetoothAdapter.isEnabled()) { // 手机蓝牙未开启
            showBluetoothDisconnectDialog();
        } else if (bleClient != null) {
            if (bleClient.getState() == 2) { //如果连接成功直接查询
                CommandSender.queryConfig(bleClient, true);
            } else {
                String macId = deviceInfo.devMac;
                // MACs without colons are formatted by AccountHelper.formatMac before connecting.
                if (!macId.contains(":")) {
                    macId = AccountHelper.formatMac(macId);
                }
                bleClient.connect(macId);
            }
        }
    }

    /**
     * Only deviceInfo is passed; the chosen mode comes back through onNewIntent.
     */
    private void openModelSelect() {
        Intent intent = new Intent(appContext, WashingSelectModelActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_DEVICE_INFO", deviceInfo);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void registerBluetoothReceiver() {
        // Sets the parse listener, takes the default adapter and the shared BluetoothClient,
        // routes client events to handler, and listens for adapter on/off and bond changes.
        BleDataHelper.setListener(this);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bleClient = BluetoothClient.getInstance(appContext);
        bleClient.init(handler);
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(bluetoothReceiver, filter);
    }

    /**
     * Can run twice, on WASH_BT_BIND and again in onDestroy. The second unregisterReceiver throws
     * IllegalArgumentException, which is caught so the timeout can still be cancelled and the link
     * dropped.
     */
    private void releaseBluetooth() {
        try {
            unregisterReceiver(bluetoothReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        handler.removeMessages(5);
        if (bleClient != null && bleClient.getState() == 2) {
            bleClient.disconnect();
        }
    }

    public final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // EXTRA_STATE values 10 and 12 are BluetoothAdapter.STATE_OFF and STATE_ON. Off
                // shows the disconnect dialog and drops any connection; on dismisses that dialog.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueState) {
                    case 10: //蓝牙关闭
                        showBluetoothDisconnectDialog();
                        try {
                            if (bleClient != null && bleClient.getState() == 2) {
                                bleClient.disconnect();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 12:
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                        break;
                }
            } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                // Addresses are compared with colons removed and case ignored, so
                // "aa:bb:cc:dd:ee:ff" matches a stored "AABBCCDDEEFF".
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only this page's device counts; another device's pairing is not its concern.
                if (device != null && deviceInfo != null && device.getAddress().replace(":", "").equalsIgnoreCase(deviceInfo.devMac.replace(":", ""))) {
                    // 10 and 12 are BOND_NONE and BOND_BONDED. Losing the bond shows the second
                    // connection-failure dialog, while a completed bond connects to the paired
                    // address.
                    int state = device.getBondState();
                    if (state == 10) {
                        showConnectFailDialogAlt();
                    } else if (state == 12) {
                        bleClient.connect(device.getAddress());
                    }
                }
            }
        }
    };

    public final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Handles BluetoothClient events passed in through init(handler) plus this page's own
            // delayed messages 5 and 20. Returning false lets the Handler's own handleMessage run
            // as well.
            switch (msg.what) {
                case 6: //接收数据处理
                    BleDataHelper.parseData((byte[]) msg.obj);
                    break;
                case 4: //连接设备失败
                    hideProgress();
                    showConnectFailDialog();
                    break;
                // Timeout posted by startTimeoutTimer: if still connected, it disconnects and
                // shows the retry view; otherwise nothing changes.
                case 5:
                    if (bleClient != null && bleClient.getState() == 2) {
                        bleClient.disconnect();
                        showModelState();
                    }
                    break;
                // On connection it starts the 60 s timeout and queries the device config.
                case 2:
                    hideProgress();
                    startTimeoutTimer();
                    CommandSender.queryConfig(bleClient,false);
                    break;
                // Posted five seconds after sendDownData. startDeal removes it, so it fires only
                // when no start reply arrived, and the failure dialog then skips the consume
                // report.
                case 20:
                    showStartFailDialog(false);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    public void jieshufeilvOnback(boolean isSuc, int randNum) {
    }

    @Override
    public void startDeal(boolean isSuc, byte[] data) {
        // Reply to the start data; the five-second wait is cancelled before anything else.
        hideProgress();
        handler.removeMessages(20);
        if (isSuc) {
            showUsingState();
            // The countdown comes from the chosen mode's times parsed as an integer, so
            // washingModel must still be set and hold a numeric value here.
            remainSeconds = Integer.parseInt(washingModel.getTimes());
            timeView.setTime(remainSeconds);
            fetchUserInfo();
            startControlHideTimer();
        } else {
            // On failure the consume report is posted before the dialog.
            showStartFailDialog(true);
        }
    }

    @Override
    public void xiafafeilvOnback(boolean isSuc, byte[] data) {

    }

    @Override
    public void stopDeal(boolean isSuc) {
        // A successful stop queries the device state; a failed stop re-queries the config.
        if (isSuc) {
            CommandSender.queryState(bleClient,false);
        } else {
            CommandSender.queryConfig(bleClient,false);
        }
    }

    @Override
    public void caijishujuOnback(boolean isSuc, String time, int projectId, int xfMoney, int accountId, int accountType, int amount, int xfKind, byte[] data) {
        // A consumption record from the device. The account is kept for fanhuicunchuOnback, the
        // raw record is hex-encoded as xfData, and the amount is uploaded as its absolute value,
        // so -300 is sent as 300.
        if (isSuc) {
            this.accountId = accountId;
            this.accountType = accountType;
            String xfData = HexUtil.bytesToHex(data);
            uploadDataSign(projectId, accountId, this.accountType, Math.abs(amount), time, xfData);
        }
    }

    @Override
    public void chaxueNewshebeiOnback(boolean isSuc, int status, int fjMode, int bindProjectID, int userId, byte[] data,
                                      byte[] randomData, int macTypeHigh, int macTypeLow,
                                      int price, int remainSeconds, String protocolType) {
        // Each successful reply restarts the timeout and stores the random data, MAC type and
        // protocol that later requests need, even when a dialog follows.
        if (isSuc) {
            startTimeoutTimer();
            this.macTypeHigh = macTypeHigh;
            this.macTypeLow = macTypeLow;
            this.randomBytes = randomData;
            this.protocolType = protocolType;

            if (bindProjectID == 0) {
                showModifiedDialog(); // 被改设备
            } else if (userInfo.projectId != bindProjectID) {
                showRebindDialog(); // 设备重新绑定
            } else {
                // Status 0 leads to the recharge view and possibly a start, 1 to the running view
                // or the in-use dialog, 2 and 5 to confirm dialogs, and 3 to a state query; any
                // other value does nothing.
                switch (status) {
                    case 0:
                        showRechargeState();
                        if (deviceInfo == null) {
                            showToast("设备信息:NULL");
                            return;
                        }

                        // A chosen mode starts at once. Otherwise a page reached through an
                        // existing binding opens mode selection, and without either the recharge
                        // view simply stays.
                        if (washingModel != null) {
                            showProgress();
                            requestWashingStart(deviceInfo.DevID, randomBytes);
                            break;
                        }

                        if (alreadyBound) {
                            openModelSelect();
                            break;
                        }
                        break;
                    case 1:
                        // Only the account that started the wash sees the countdown and the order
                        // label; others get the wait estimate.
                        if (userInfo.accountId == userId) {
                            this.remainSeconds = remainSeconds;
                            timeView.setTime(remainSeconds);
                            showUsingState();
                            fetchOrderByMac();
                        } else {
                            showInUseDialog(remainSeconds);
                        }
                        break;
                    case 2:
                        showConfirmDialog(getString(R.string.no_interrupt_tips));
                        break;
                    case 3:
                        showProgress();
                        CommandSender.queryState(bleClient, true);
                        break;
                    case 5:
                        showConfirmDialog(getString(R.string.device_control_model_tips));
                        break;
                }
            }
        } else {
            showErrorDialog("查询设备失败，请稍后重试");
        }
    }

    @Override
    public void fanhuicunchuOnback(boolean isSuc) {
        // Opens the bill only when the last uploaded record belongs to the signed-in account.
        if (isSuc && accountId == userInfo.accountId) {
            openBillPage();
        }
    }

    /**
     * Asks the server for the start data. It needs deviceInfo, washingModel and the device-query
     * fields to be set. Without network it hides progress and stops.
     */
    private void requestWashingStart(int deviceId, byte[] data) {
        if (!AccountHelper.isNetworkAvailable(appContext)) {
            hideProgress();
            AccountHelper.showNoNetworkDialog(alertDialog, appContext);
            return;
        }
        String mac = deviceInfo.devMac;

        // Each type value is cast to a byte, which keeps its low 8 bits; for example 0x1A2 becomes
        // 0xA2.
        byte[] b = {(byte) macTypeHigh, (byte) macTypeLow};

        // The signature covers only these four fields; the other form fields are sent unsigned.
        Map<String, String> map = new HashMap<>();
        map.put("telPhone", userInfo.telPhone);
        map.put("deviceId", String.valueOf(deviceId));
        map.put("xfModel", String.valueOf(washingModel.getTypeId()));
        map.put("randomNumber", HexUtil.bytesToHex(data));
        String sign = MD5Util.getAppSignByMap(map);

        FormBody body = new FormBody.Builder()
                .add("deviceId", String.valueOf(deviceId))
                .add("deviceMac", mac.replaceAll(":", ""))              //设备MAC地址
                .add("loginCode", userInfo.loginCode)                   //登陆code
                .add("macType", "" + HexUtil.bytesToHex(b))             //mac地址类型
                .add("mainTypeId", String.valueOf(deviceInfo.Dsbtypeid))
                .add("protocolType", protocolType)
                .add("randomNumber", "" + HexUtil.bytesToHex(data))
                .add("signature", sign)                                 //MD5签名
                .add("smallTypeId", String.valueOf(deviceInfo.DevTypeID))
                .add("telPhone", userInfo.telPhone)
                .add("trade_no", tradeNo)
                .add("xfModel", String.valueOf(washingModel.getTypeId()))
                .add("phoneSystem", "android")
                .add("version", SdkGlobals.version)
                .build();

        Request request = new Request.Builder()
                .url(AccountHelper.baseUrl + "order/downRate/washer")
                .post(body)
                .build();
        // OkHttp callbacks run off the main thread, so UI work is posted with runOnUiThread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                // A non-JSON body returns without hiding progress or showing anything.
                if (!GlobalTools.isJson(json)) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // Stored in the field because sendDownData and postConsumeData read it
                            // later.
                            downFateEntity = new Gson().fromJson(json, DownFateEntity.class);
                            // A non-numeric error code throws into the catch below and shows the
                            // JSON error toast.
                            switch (Integer.parseInt(downFateEntity.getErrorCode())) {
                                case 0: // 查询正确
                                    try {
                                        // 有密钥且协议类型为20时先下发密钥
                                        if (hasKey && protocolType.equals("20")) {
                                            // settingKeyCallback sends the down data once the key
                                            // succeeds.
                                            CommandSender.sendIdentified(bleClient, deviceInfo.keyType, deviceInfo.keyNo);
                                        } else {
                                            sendDownData();
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 201: //未交押金
                                    hideProgress();
                                    showDepositDialog();
                                    break;
                                case 204: //余额不足
                                    hideProgress();
                                    showBalanceDialog();
                                    break;
                                case 311:
                                    showConfirmDialog(getString(R.string.no_interrupt_tips));
                                    break;
                                case 8:
                                    hideProgress();
                                    AccountHelper.handleAccountError(appContext, adminPrefs, alertDialog, downFateEntity.getMessage());
                                    break;
                                default:
                                    hideProgress();
                                    showMessageDialog(downFateEntity.getMessage());
                                    break;
                            }
                        } catch (Exception e) {
                            Toast.makeText(appContext, R.string.json_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }



    /**
     * Sends the server's down data and arms message 20 for five seconds later; startDeal cancels
     * it.
     */
    private void sendDownData() {
        CommandSender.sendText(bleClient, downFateEntity.getData().getDownData());
        handler.sendEmptyMessageDelayed(20, 5000);
    }

    private void postKeyNotify(int keyType, String keyNo) {
        // Reports the key that was set. The response is closed unread and a failure is ignored.
        FormBody body = new FormBody.Builder()
                .add("devMac", deviceInfo.devMac)
                .add("keyType", String.valueOf(keyType))
                .add("keyNo", String.valueOf(keyNo))
                .add("telPhone", userInfo.telPhone)
                .add("version", SdkGlobals.version)
                .add("phoneSystem", "android")
                .add("loginCode", userInfo.loginCode)
                .build();
        Request request = new Request.Builder()
                .url(AccountHelper.baseUrl + "device/secret/notify")
                .post(body)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }

    /**
     * Reports the consume date from the start response after a failed start, signed over
     * consumeDate, loginCode and telPhone. Either outcome clears washingModel, so a later idle
     * status will not start again.
     */
    private void postConsumeData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("consumeDate", downFateEntity.getData().getConsumeDate());
        map.put("loginCode", userInfo.loginCode);
        map.put("telPhone", userInfo.telPhone);
        String sign = MD5Util.getAppSignByMap(map);
        FormBody body = new FormBody.Builder()
                .add("projectId", String.valueOf(userInfo.projectId))
                .add("consumeDate", downFateEntity.getData().getConsumeDate())
                .add("telPhone", userInfo.telPhone)
                .add("accountType", String.valueOf(accountType))
                .add("signature", sign)
                .add("version", SdkGlobals.version)
                .add("phoneSystem", "android")
                .add("loginCode", userInfo.loginCode)
                .build();
        Request request = new Request.Builder()
                .url(ApiUrls.getConsumeUrl())
                .post(body)
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (washingModel != null) {
                    washingModel = null;
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
                if (washingModel != null) {
                    washingModel = null;
                }
            }
        });
    }

    private void retryUpload(int accountType) {
        retryCount++;
        this.accountType = accountType;
        // Counts run 0→1 and 1→2, each querying the state again; 2→3 shows the upload error
        // instead.
        if (retryCount >= 3) {
            showErrorDialog("上传数据异常");
        } else {
            CommandSender.queryState(bleClient, true);
        }
    }

    /**
     * Uploads one consumption record. The device time is sent with "20" prepended, and the
     * signature covers phone, login code, xfData and the random data from the device query.
     * UploadCallback keeps the consumeDate and accountType of this call.
     */
    private void uploadDataSign(int projectId, int accountId, int accountType, final int upMoney, final String consumeDate, String xfData) {
        if (!AccountHelper.isNetworkAvailable(appContext)) {
            AccountHelper.showNoNetworkDialog(alertDialog, appContext);
            return;
        }

        String randomNumber = HexUtil.bytesToHex(randomBytes);

        HashMap<String, String> map = new HashMap<>();
        map.put("telPhone", userInfo.telPhone);
        map.put("loginCode", userInfo.loginCode);
        map.put("xfData", xfData);
        map.put("randomNumber", randomNumber);
        String sign = MD5Util.getAppSignByMap(map);

        FormBody body = new FormBody.Builder()
                .add("accountId", String.valueOf(accountId))
                .add("projectId", String.valueOf(projectId))
                .add("consumeDate", "20" + consumeDate)
                .add("protocolType", protocolType)
                .add("randomNumber", randomNumber)
                .add("telPhone", userInfo.telPhone)
                .add("upMoney", String.valueOf(upMoney))
                .add("xfData", xfData)
                .add("accountType", String.valueOf(accountType))
                .add("signature", sign)
                .add("version", SdkGlobals.version)
                .add("phoneSystem", "android")
                .add("loginCode", userInfo.loginCode)
                .build();

        Request request = new Request.Builder()
                .url(AccountHelper.baseUrl + "order/upload/dataSign")
                .post(body)
                .build();

        httpClient.newCall(request).enqueue(new UploadCallback(this, consumeDate, accountType));
    }

    /**
     * Looks up the running order for this MAC to label the mode. Failures, non-zero codes and
     * missing data leave the label unchanged.
     */
    private void fetchOrderByMac() {
        HttpUrl httpUrl = HttpUrl.parse(AccountHelper.baseUrl + "order/byMac");
        if (httpUrl != null) {
            HttpUrl.Builder builder = httpUrl.newBuilder();
            builder.addQueryParameter("deviceMac", deviceInfo.devMac);
            builder.addQueryParameter("projectId", String.valueOf(userInfo.projectId));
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
                        @Override
                        public void run() {
                            if (GlobalTools.isJson(json)) {
                                try {
                                    OrderByMacResponse oResponse = new Gson().fromJson(json, OrderByMacResponse.class);
                                    if (oResponse.getErrorCode().equals("0")) {
                                        OrderByMacResponse.Data data = oResponse.data;
                                        if (data != null) {
                                            modelLabel = data.getTypeName();
                                            if (washingModel != null) {
                                                 // For example, typeName "Quick" with typeValue "30"
                                                 // shows "Quick-30".
                                                 modelLabel = String.format("%s-%s", modelLabel, washingModel.getTypeValue());
                                            }
                                            modelText.setText(modelLabel);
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
     * Nothing is sent without network. On code 0 the returned user keeps the current loginCode and
     * is written to preferences, and userInfo is re-read from there so later requests use the
     * fresh record.
     */
    private void fetchUserInfo() {
        if (AccountHelper.isNetworkAvailable(appContext)) {
            HttpUrl httpUrl = HttpUrl.parse(AccountHelper.baseUrl + "user/info");
            HttpUrl.Builder builder = httpUrl.newBuilder();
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
                        @Override
                        public void run() {
                            if (GlobalTools.isJson(json)) {
                                try {
                                    PublicGetData orderResponse = new Gson().fromJson(json, PublicGetData.class);
                                    if (orderResponse.errorCode.equals("0")) {
                                        UserInfo info = new Gson().fromJson(orderResponse.data, UserInfo.class);
                                        if (info != null) {
                                            info.loginCode = userInfo.loginCode;
                                            SharedPreferences.Editor editor = adminPrefs.edit();
                                            editor.putString("user_phone_num", "" + info.telPhone);
                                            editor.putString("user_info", new Gson().toJson(info));
                                            editor.putInt("is_user", info.GroupID);
                                            editor.apply();
                                            try {
                                                remainMoneyText.setText(AccountHelper.formatMoney(info.accountMoney + info.accountGivenMoney, getString(R.string.yuan1)));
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

    private void startTimeoutTimer() {
        // Removing message 5 first keeps at most one timeout pending, so each call moves the
        // deadline to 60 s from now.
        handler.removeMessages(5);
        Message msg = new Message();
        msg.what = 5;
        handler.sendMessageDelayed(msg, TIMEOUT_MS);
    }

    private void startControlHideTimer() {
        // Creates a new HideControl around refreshLayout each time; onDestroy ends the one held in
        // hideControl.
        if (refreshLayout != null) {
            hideControl = new HideControl(refreshLayout);
            hideControl.startHideTimer();
        }
    }

    private void openBillPage() {
        // Passes the MAC to WashingBillActivity and closes this page.
        Intent intent = new Intent();
        intent.setClass(appContext, WashingBillActivity.class);
        intent.putExtra("DEVICE_MAC", deviceInfo.devMac);
        startActivity(intent);
        finish();
    }

    /**
     * Holds the consume date and account type of one upload, so the result is handled with the
     * values it was sent with even if the fields change meanwhile.
     */
    private class UploadCallback implements Callback {
        private WashingBtActivity activity;
        private String consumeDate;
        private int accountType;

        public UploadCallback(WashingBtActivity activity, String consumeDate,int accountType) {
            super();
            this.activity = activity;
            this.consumeDate = consumeDate;
            this.accountType = accountType;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // A failed call or a non-JSON body counts as a rejected upload.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    retryUpload(accountType);
                }
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            final String json = response.body().string();
            if (!GlobalTools.isJson(json)) {
                onFailure(call, new IOException(json));
                return;
            }
            activity.runOnUiThread(new UploadResultTask(this,json));
        }
    }


    /**
     * Runs on the main thread with the upload reply body and the callback that sent it.
     */
    private class UploadResultTask implements  Runnable{
        private UploadCallback callback;
        private String json;
        public UploadResultTask( UploadCallback callback,String json)
        {
            super();
            this.callback=callback;
            this.json = json;
        }

        @Override
        public void run() {
            try {

                consumeResponse = new Gson().fromJson(json, PublicPostConsumeData.class);

                // Codes 0, 206 and 209 are all taken as accepted: the chosen mode is dropped and
                // any returned clear key is sent to the device.
                if (consumeResponse.getErrorCode().equals("0") || consumeResponse.getErrorCode().equals("206") || consumeResponse.getErrorCode().equals("209")) {
                    if (washingModel != null) {
                        washingModel = null;
                    }

                    if (consumeResponse.data != null)
                        handleClearKey(consumeResponse.data.clData);

                } else if (consumeResponse.getErrorCode().equals("-1")) {
                    // With code -1, a consume date of twelve zeros still applies the clear key;
                    // any other date shows the message and drops the connection.
                    if (callback.consumeDate.equals("000000000000")) {
                        if (consumeResponse.data != null)
                            handleClearKey(consumeResponse.data.clData);
                    } else {
                        showToast(consumeResponse.getMessage());
                        if (callback.activity.bleClient.getState() == 2) {
                            callback.activity.bleClient.disconnect();
                        }
                    }
                } else if (consumeResponse.getErrorCode().equals("8")) {
                    AccountHelper.handleAccountError(appContext, adminPrefs, alertDialog, consumeResponse.getMessage());
                } else {
                    // retryCount counts other error codes over the whole page lifetime. The third
                    // one shows the upload error; earlier ones query the device state again.
                    // The account type captured when the upload was sent is restored.
                    retryUpload(callback.accountType);
                }
            } catch (Exception e) {
                Toast.makeText(appContext, R.string.json_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Decrypts the clear data and sends its second dash-separated field with the current protocol
     * type; for example, "x-y-z" sends "y". With fewer than two fields nothing is sent, and an
     * empty value shows the clear-failure dialog, which closes the page.
     */
    private void handleClearKey(String clKey) {
        if (!TextUtils.isEmpty(clKey)) {
            String[] clData = AesEncodeUtil.decrypt(clKey).split("-");
            if (clData != null && clData.length > 1) {
                CommandSender.sendKeyed(bleClient, protocolType, clData[1]);
            }
        } else {
            showErrorDialog(getString(R.string.device_clear_fail));
        }
    }

    /**
     * Running view: mode and starting layouts shown, recharge and the state image hidden, the
     * washing drawable loaded with Glide, and the interstitial ad shown.
     */
    private void showUsingState() {
        hideProgress();

        modelLayout.setVisibility(View.VISIBLE);
        rechargeButton.setVisibility(View.GONE);
        rechargeButton.setEnabled(true);
        Glide.with(this)
                .load(R.drawable.washing)
                .into(washingImage);
        startingLayout.setVisibility(View.VISIBLE);
        stateImage.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        AdsHelper.getInstance().showInterstitialImage(this, advButton, adsEvent, 1);
    }

    /**
     * Idle view: the ad button is hidden, and the recharge button and the state image that opens
     * mode selection are shown.
     */
    private void showRechargeState() {
        hideProgress();
        advButton.setVisibility(View.GONE);
        modelLayout.setVisibility(View.GONE);
        rechargeButton.setVisibility(View.VISIBLE);
        rechargeButton.setEnabled(true);
        stateImage.setVisibility(View.VISIBLE);
        startingLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
    }

    /**
     * Timeout view: mode and retry layouts shown; a retry tap runs connectDevice.
     */
    private void showModelState() {
        hideProgress();
        modelLayout.setVisibility(View.VISIBLE);
        rechargeButton.setVisibility(View.GONE);
        rechargeButton.setEnabled(true);
        retryLayout.setVisibility(View.VISIBLE);
        startingLayout.setVisibility(View.GONE);
        stateImage.setVisibility(View.GONE);
    }

    /**
     * Each dialog helper below hides progress first, then returns silently when alertDialog is
     * null, as it is after onDestroy.
     */
    private void showErrorDialog(String msg) {
        hideProgress();
        if (alertDialog == null) {
            return;
        }
        alertDialog.withTitle(getString(R.string.tips))
                .withMessage(msg)
                .withEffect(Effectstype.Fadein)
                .withCancelable(false)
                .withSecondButtonText(getString(R.string.i_known))
                .withSecondButtonClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // Disconnects before finishing so the link does not outlive the page.
                        if (bleClient.getState() == 2) {
                            bleClient.disconnect();
                        }
                        finish();
                    }
                }).show();
    }

    /**
     * Both buttons dismiss; only the confirm button also closes the page.
     */
    private void showDepositDialog() {
        hideProgress();
        if (alertDialog == null) {
            return;
        }
        alertDialog.withTitle(getString(R.string.tips))
                .withMessage("设备需要交押金当前用户没交押金，确定交纳押金?")
                .withEffect(Effectstype.Fadein)
                .withCancelable(false)
                .withFirstButtonText("取消")
                .withSecondButtonText("确定")
                .withFirstButtonClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                })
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
     * Cancel only dismisses; the charge button closes the page.
     */
    private void showBalanceDialog() {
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
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                })
                .withSecondButtonText(getString(R.string.charge))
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
     * Disables the state image so mode selection cannot be opened while a request or connection is
     * pending; hideProgress enables it again.
     */
    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        stateImage.setEnabled(false);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        stateImage.setEnabled(true);
    }

    /**
     * Used for start error codes not handled above; it disconnects if still connected before
     * closing.
     */
    private void showMessageDialog(String msg) {
        hideProgress();
        if (alertDialog == null) {
            return;
        }
        alertDialog.withTitle(getString(R.string.tips))
                .withMessage(msg)
                .withEffect(Effectstype.Fadein)
                .withCancelable(false)
                .withSecondButtonText(getString(R.string.i_known))
                .withSecondButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bleClient != null &&
                                bleClient.getState() == 2) {
                            bleClient.disconnect();
                        }
                        alertDialog.dismiss();
                        finish();
                    }
                }).show();
    }

    public final void showInUseDialog(int seconds) {
        hideProgress();
        if (alertDialog == null) {
            return;
        }
        // Reduces the seconds within a day, then within an hour, then splits them into minutes and
        // seconds; for example, 754 gives 12 minutes 34 seconds.
        long day = seconds % (24 * 3600);
        long hour = day % 3600;
        long minute = hour / 60;
        long second = hour % 60;
        System.out.println();
        alertDialog.withTitle(getString(R.string.tips))
                .withMessage("此洗衣机已被使用，预计" + minute + "分钟" + second + "秒后,可以正常使用.")
                .withEffect(Effectstype.Fadein)
                .withCancelable(false)
                .withFirstButtonText("取消")
                .withFirstButtonClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        finish();
                    }
                }).withSecondButtonText("好的").withSecondButtonClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                finish();
            }
        }).show();
    }

    private void showModifiedDialog() {
        hideProgress();
        if (alertDialog == null) {
            return;
        }
        alertDialog.withTitle(getString(R.string.tips))
                .withMessage("该设备信息已修改,请联系管理员")
                .withEffect(Effectstype.Fadein)
                .withCancelable(false)
                .withSecondButtonText(getString(R.string.i_known))
                .withSecondButtonClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        finish();
                    }
                }).show();
    }

    private void showRebindDialog() {
        hideProgress();
        if (alertDialog == null) {
            return;
        }
        alertDialog.withTitle(getString(R.string.tips))
                .withMessage("设备信息已修改,请重新绑定")
                .withEffect(Effectstype.Fadein)
                .withCancelable(false)
                .withSecondButtonText(getString(R.string.i_known))
                .withSecondButtonClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        finish();
                    }
                }).show();
    }

    /**
     * Cancel only dismisses and leaves the page open; confirm closes it.
     */
    private void showConfirmDialog(String msg) {
        hideProgress();
        if (alertDialog == null) {
            return;
        }
        alertDialog.withTitle(getString(R.string.tips))
                .withMessage(msg)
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
                }).show();
    }

    /**
     * isNeedUpload is true after a failed start reply, which reports the consume date first; the
     * five-second timeout passes false.
     */
    private void showStartFailDialog(boolean isNeedUpload) {
        hideProgress();
        if (isNeedUpload) {
            postConsumeData();
        }

        if (alertDialog == null) {
            return;
        }
        alertDialog.withTitle(getString(R.string.tips))
                .withMessage("对不起,洗衣开始失败了.请尝试其他设备!")
                .withEffect(Effectstype.Fadein)
                .withCancelable(false)
                .withSecondButtonText(getString(R.string.i_known))
                .withSecondButtonClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        finish();
                    }
                }).show();
    }

    /**
     * Shown for handler message 4.
     */
    private void showConnectFailDialog() {
        hideProgress();
        if (alertDialog == null) {
            return;
        }
        alertDialog.withTitle(getString(R.string.tips))
                .withMessage(getString(R.string.connect_fail))
                .withEffect(Effectstype.Fadein)
                .withCancelable(false)
                .withSecondButtonText(getString(R.string.i_known))
                .withSecondButtonClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        finish();
                    }
                }).show();
    }

    /**
     * Shown when the bond to this page's device is removed.
     */
    private void showConnectFailDialogAlt() {
        hideProgress();
        if (alertDialog == null) {
            return;
        }
        alertDialog.withTitle(getString(R.string.tips))
                .withMessage(getString(R.string.connect_fail2))
                .withEffect(Effectstype.Fadein)
                .withCancelable(false)
                .withSecondButtonText(getString(R.string.i_known))
                .withSecondButtonClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        finish();
                    }
                }).show();
    }

    /**
     * 此处处理密钥回调
     */
    @Override
    public void settingKeyCallback(boolean isSuc, int type, String key) {
        // On success the start data is sent, the key is reported to the server, and keyNo is
        // cleared and cached through DeviceInfoManager. On failure the key error closes the page.
        if (isSuc) {
            sendDownData();
            postKeyNotify(type,key);

            // The local variable refers to the same object as the field, so this page's deviceInfo
            // loses its keyNo as well.
            DeviceInfo deviceInfo = this.deviceInfo;
            deviceInfo.keyNo = null;
            DeviceInfoManager.updateCacheDeviceInfo(appContext, deviceInfo);
        } else {
            showErrorDialog(getString(R.string.setting_key_error));
        }
    }

}
