/*
 * Runs one blower session over Bluetooth, from connecting to the device through starting it and
 * uploading its consumption record. onCreate reads the intent, builds the views, creates the
 * Bluetooth client with mHandler and connects. Client messages arrive in mHandler, and device
 * answers come back through the WaterCodeListener callbacks. The query callback decides by project
 * and device state whether to show a dialog, the running screen, model selection, or a server rate
 * request. A code-0 rate answer leads to the down command and then a start callback. The static
 * accessors at the end let OrderUploadCallback and OrderUploadResultTask read and change this
 * activity's state.
 */
package com.sollator.sdk.ui.blower;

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

import ui.dialog.NiftyDialog;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.sollator.bluesdk.utils.WaterCodeListener;
import com.sollator.sdk.R;
import com.sollator.sdk.base.BaseActivity;
import com.sollator.sdk.databean.BlowerModelInfo;
import com.sollator.sdk.databean.DeviceInfo;
import com.sollator.sdk.databean.KlAdsEvent;
import com.sollator.sdk.databean.KlToZxlEvent;
import com.sollator.sdk.databean.UserInfo;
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

import app.ads.AdsHelper;

import bluetooth.BluetoothClient;

import helper.AccountHelper;
import api.ApiUrls;

import app.sdk.SdkGlobals;

import app.protocol.BleDataHelper;
import app.protocol.CommandSender;
import app.protocol.HexUtil;

/**
 * 吹风机使用界面
 */

public class BlowerBtActivity extends BaseActivity implements View.OnClickListener, WaterCodeListener {

    /**
     * Delay before message 5 reaches mHandler. startTimeoutTimer removes any pending message 5
     * first, so each call restarts the full minute instead of adding a second timer.
     */
    public static final int TIMEOUT_MILLIS = 60 * 1000;

    /**
     * These view fields are set once in initView, and the methods that change visibility or text
     * rely on it having run.
     */
    public TextView titleText;
    public TextView locationText;
    public TextView modelText;
    public TextView remainMoneyText;
    public ImageView blowerImage;
    public LinearLayout prepareLayout;
    public LinearLayout startingLayout;
    public LinearLayout retryLayout;
    public LinearLayout modelLayout;
    public Button rechargeButton;
    public TimeView timeView;
    public ProgressBar progressBar;
    public DragImageButton advButton;
    public LinearLayout advLayout;
    public Button startButton;
    public LinearLayout refreshLayout;

    /**
     * Shared instance from BluetoothClient.getInstance, initialised with mHandler, so its messages
     * are handled by this activity. The helper classes reach it through getBleClient.
     */
    public BluetoothClient bleClient;
    /**
     * connectDevice reads this to choose between the Bluetooth-off dialog and a connection
     * attempt.
     */
    public BluetoothAdapter bluetoothAdapter;

    /**
     * Value shown by timeView. It is either reported by the device in state 1 or parsed from
     * modelInfo.getTimes() after a successful start. showUsedDialog treats the device value as
     * seconds.
     */
    public int remainTime;
    /**
     * On recreation it is first restored from the saved bundle. parseIntent then replaces it
     * whenever the intent carries extras.
     */
    public DeviceInfo deviceInfo;
    /**
     * Set by onNewIntent. A non-null value makes device state 0 go straight to the rate request
     * instead of model selection. The upload callbacks and OrderUploadResultTask set it back to
     * null.
     */
    public BlowerModelInfo modelInfo;
    /**
     * Delivered with the chosen model. The refresh area reconnects only when it is non-empty, and
     * requestDownRate sends it as trade_no.
     */
    public String tradeNo;
    /**
     * Only onKlAdsEvent assigns this field. The ad button click and both ad display calls read it.
     */
    public KlAdsEvent advEvent;
    /**
     * Set from moneyType by the query callback. Value 6 sends the down command with sendText and
     * takes the start result in startDeal. Any other value uses sendPair and xiafafeilvOnback. It
     * is also the first byte of macType.
     */
    public int typeCode;
    /**
     * Second byte of the macType value that requestDownRate sends.
     */
    public int subTypeCode;
    /**
     * Random bytes from the last query. Their hex form goes into the signed rate request and the
     * signed dataSign upload.
     */
    public byte [] randomBytes;
    /**
     * Set by caijishujuOnback. fanhuicunchuOnback opens the bill page only when it matches the
     * signed-in user's accountId.
     */
    public int accountId;
    /**
     * Written by caijishujuOnback and by OrderUploadCallback through setAccountType.
     * uploadConsumeData sends it.
     */
    public int accountType;// 消费类型
    /**
     * Parsed answer to requestDownRate. sendDownCommand and uploadConsumeData both call getData()
     * on it, so they expect a parsed answer to be present.
     */
    public DownFateEntity downFate;
    /**
     * Written only through setConsumeData, by OrderUploadResultTask.
     */
    public PublicPostConsumeData consumeData;
    public String modelDesc;
    public HideControl hideControl;

    /**
     * Starts as an empty string, so the equals("20") check in requestDownRate works even before
     * any query has answered.
     */
    public String protocolType = "";
    /**
     * Read from the IS_BIND_ALREADY extra. In state 0 with no model chosen, model selection opens
     * only when this is true.
     */
    public boolean alreadyBound = false;// 是否已经绑定
    /**
     * Derived from whether deviceInfo.keyNo is empty. settingKeyCallback clears both after a key
     * has been set.
     */
    public boolean hasKey = false;//设备是否已设置密钥
    /**
     * Only incrementRetryCount changes it, so the limit of three in OrderUploadCallback counts
     * failures over the whole life of this activity.
     */
    public int retryCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blower_using);
        StatusBarUtil2.setStatusColor(this,false,true, R.color.color_95d041);
        EventBus.f().v(this);
        // The saved copy is only a fallback, because parseIntent runs next and replaces it
        // whenever the intent has extras.
        if (savedInstanceState != null) {
            deviceInfo = (DeviceInfo) savedInstanceState.getSerializable("KEY_DEVICE_INFO");
        }
        // The order matters here. initView creates the progress bar, adapter and client that
        // connectDevice uses, so it has to run first.
        parseIntent(getIntent());
        initView();
        connectDevice();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key the launching intent uses, so restore and first launch read it
        // the same way.
        outState.putSerializable("KEY_DEVICE_INFO", deviceInfo);
    }

    private void parseIntent(Intent intent) {
        // Shared preferences and userInfo are loaded before anything else, because initView and
        // every server request read userInfo.
        adminPrefs = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        userInfo = AccountHelper.readUserInfo(adminPrefs);
        if (intent.getExtras() != null) {
            deviceInfo = (DeviceInfo) intent.getExtras().getSerializable("KEY_DEVICE_INFO");
            alreadyBound = intent.getBooleanExtra("IS_BIND_ALREADY", false);
        }
        // With no deviceInfo, hasKey stays at its initial false.
        if (deviceInfo != null){
            if (TextUtils.isEmpty(deviceInfo.keyNo)){
                hasKey = false;
            }else {
                hasKey = true;
            }
        }
        // This is a local variable that shadows the field, so the field advEvent is not set here.
        KlAdsEvent advEvent = new KlAdsEvent(0, 7);
        EventBus.f().q(advEvent);
    }

    private void initView() {
        titleText = findViewById(R.id.blower_using_title_tv);
        modelLayout = findViewById(R.id.blower_using_model_layout);
        modelText = findViewById(R.id.blower_using_model_tv);
        locationText = findViewById(R.id.blower_using_location_tv);
        advLayout = findViewById(R.id.blower_using_adv_layout);
        advButton = findViewById(R.id.blower_using_adv_iv);

        startingLayout =  findViewById(R.id.blower_using_starting_layout);
        blowerImage =  findViewById(R.id.blower_using_iv);
        retryLayout = findViewById(R.id.blower_using_retry_layout);
        timeView =  findViewById(R.id.blower_using_time_view);
        prepareLayout =  findViewById(R.id.blower_using_prepare_layout);

        startButton = findViewById(R.id.blower_using_start_btn);
        progressBar =  findViewById(R.id.progressbar);
        remainMoneyText =  findViewById(R.id.blower_using_remain_money_tv);
        rechargeButton =  findViewById(R.id.blower_using_recharge_btn);
        refreshLayout =  findViewById(R.id.blower_using_refresh_layout);

        findViewById(R.id.blower_using_back_tv).setOnClickListener(this);
        startButton.setOnClickListener(this);
        retryLayout.setOnClickListener(this);
        findViewById(R.id.blower_using_question_tv).setOnClickListener(this);
        advButton.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        // The refresh area uses its own multi-click listener instead of onClick. It reconnects
        // only after a model and trade number have arrived, so it does nothing on a fresh page.
        refreshLayout.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                if (!TextUtils.isEmpty(tradeNo)) {
                    connectDevice();
                }
            }
        });

        // initBluetooth sets bluetoothAdapter and bleClient, which connectDevice needs right after
        // initView returns.
        initBluetooth();
        if (!TextUtils.isEmpty(userInfo.projectName)) {
            titleText.setText(userInfo.projectName);
        }
        if (deviceInfo != null) {
            // Joins the non-empty location parts with dashes. For example, LDName A, an empty
            // LCName and FJName 3 give "A-3", while A, B and an empty FJName give "A-B-".
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(deviceInfo.LDName)) {
                builder.append(deviceInfo.LDName);
                builder.append("-");
            }
            if (!TextUtils.isEmpty(deviceInfo.LCName)) {
                builder.append(deviceInfo.LCName);
                builder.append("-");
            }
            if (!TextUtils.isEmpty(deviceInfo.FJName)) {
                builder.append(deviceInfo.FJName);
            }
            locationText.setText(builder.toString());
        }
        // The displayed balance is the sum of accountMoney and accountGivenMoney.
        remainMoneyText.setText(AccountHelper.formatMoney(userInfo.accountMoney + userInfo.accountGivenMoney,
                getString(R.string.yuan1)));
    }

    @Override
    public void onClick(View v) {
        // The view id and a 2000 ms window are passed to isFastDoubleClick. A true result drops
        // the click before any branch runs.
        if (OnClickUtils.isFastDoubleClick(v.getId(), 2000)) return;

        if (v.getId() == R.id.blower_using_back_tv) {
            finish();
        } else if (v.getId() == R.id.blower_using_start_btn) {
            // Starting does not talk to the device. It opens model selection, and a model_chose
            // extra is later picked up by onNewIntent.
            openModelSelect();
        } else if (v.getId() == R.id.blower_using_retry_layout) {
            connectDevice();
        } else if (v.getId() == R.id.blower_using_question_tv) {
            Intent intent = new Intent(appContext, H5Activity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.blower_using_recharge_btn) {
            KlToZxlEvent toEvent = new KlToZxlEvent(1, 7);
            EventBus.f().q(toEvent);
        } else if (v.getId() == R.id.blower_using_adv_iv) {
            // Passes the ad dictionary from the latest event stored by onKlAdsEvent.
            KlAdsEvent event2 = new KlAdsEvent(2, 7, advEvent.getAdsDic());
            EventBus.f().q(event2);
        }
    }

    /**
     * The receiver registered here is removed in releaseResources, which catches the exception if
     * it has already been unregistered.
     */
    private void initBluetooth(){
        BleDataHelper.setListener(this);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bleClient = BluetoothClient.getInstance(appContext);
        // Passing mHandler makes the client's events, such as 2, 4 and 6, arrive on this
        // activity's handler.
        bleClient.init(mHandler);
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(stateReceiver, filter);
    }

    /**
     * Shows the loading state first; the handler, a dialog or a callback hides it later.
     */
    private void connectDevice(){
        showLoading();
        if (!bluetoothAdapter.isEnabled()){
            showBluetoothDisconnectDialog();
        }else {
            if (null != bleClient) {
                // When the client already reports state 2, it only sends a new config query
                // instead of reconnecting.
                if (bleClient.getState() == 2) {
                    CommandSender.queryConfig(bleClient, false);
                } else {
                    String bleMac = deviceInfo.devMac;
                    // A MAC without colons is first reformatted by AccountHelper.formatMac before
                    // connect is called.
                    if (!bleMac.contains(":")){
                        bleMac = AccountHelper.formatMac(bleMac);
                    }
                    bleClient.connect(bleMac);
                }
            }
        }
    }

    /**
     * The Handler is built during field initialisation with the constructing thread's looper,
     * which for an activity is the main thread. So every case below runs on the UI thread.
     */
    public final Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 6:
                    // msg.obj must be a byte array here. It goes to BleDataHelper, where
                    // initBluetooth registered this activity as the listener.
                    BleDataHelper.parseData((byte[]) msg.obj);
                    break;
                case 4:
                    hideLoading();
                    // Acknowledging this dialog finishes the activity.
                    showConnectFailDialog();
                    break;
                case 2:
                    hideLoading();
                    // The one-minute timer starts when this message arrives. After that, each
                    // successful query callback restarts it.
                    startTimeoutTimer();
                    CommandSender.queryConfig(bleClient, false);
                    break;
                case 20://开始指令未按时回复
                    // Passes false, so no consumption upload is made on this path, unlike a failed
                    // start reported by the device.
                    showStartFailDialog(false);
                    break;
                case 5://查询后超时未操作
                    // Fires only if a minute passes without a restart of the timer. If the client
                    // is still in state 2, it disconnects and shows the model layout with the
                    // retry area visible.
                    if (null != bleClient) {
                        if (bleClient.getState() == 2) {
                            bleClient.disconnect();
                            showModelLayout();
                        }
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * A new Message is built each time. The earlier removeMessages call guarantees there is at
     * most one pending message 5.
     */
    private void startTimeoutTimer() {
        mHandler.removeMessages(5);
        Message msg = new Message();
        msg.what = 5;
        mHandler.sendMessageDelayed(msg, TIMEOUT_MILLIS);
    }

    /**
     * alertDialog is inherited and is set to null in onDestroy. The null check makes callbacks
     * that arrive after destruction return without touching it. The same guard opens every dialog
     * method below.
     */
    private void showConnectFailDialog(){
        hideLoading();
        if (null == alertDialog){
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
                })
                .show();
    }

    /**
     * Acknowledging disconnects a client in state 2 before finishing, so the device link does not
     * outlive the page.
     */
    private void showErrorDialog(String alertStr){
        hideLoading();
        if (null == alertDialog){
            return;
        }

        alertDialog.withTitle(getString(R.string.tips))
                .withMessage(alertStr)
                .withEffect(Effectstype.Fadein)
                .withCancelable(false)
                .withSecondButtonText(getString(R.string.i_known))
                .withSecondButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        if (bleClient.getState() == 2) {
                            bleClient.disconnect();
                        }
                        finish();
                    }
                })
                .show();
    }

    /**
     * Cancel only dismisses and keeps the page. Sure dismisses and finishes.
     */
    private void showCancelSureDialog(String alertStr){
        hideLoading();
        if (null == alertDialog){
            return;
        }

        alertDialog.withTitle(getString(R.string.tips))
                .withMessage(alertStr)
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
     * Shown for any unlisted server code from the rate request. Acknowledging disconnects when in
     * state 2, then finishes.
     */
    private void showFinishDialog(String alertStr){
        hideLoading();
        if (null == alertDialog){
            return;
        }

        alertDialog.withTitle(getString(R.string.tips))
                .withMessage(alertStr)
                .withEffect(Effectstype.Fadein)
                .withCancelable(false)
                .withSecondButtonText(getString(R.string.i_known))
                .withSecondButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != bleClient && bleClient.getState() == 2) {
                            bleClient.disconnect();
                        }
                        alertDialog.dismiss();
                        finish();
                    }
                })
                .show();
    }

    /**
     * With true, the consumption record is uploaded first, using the consumeDate from downFate.
     * With false, as on the timeout path, only the dialog is shown.
     */
    private void showStartFailDialog(boolean showDialog){
        hideLoading();
        if (showDialog){
            uploadConsumeData();
        }
        if (null == alertDialog){
            return;
        }

        alertDialog.withTitle(getString(R.string.tips))
                .withMessage("对不起,吹风机开始失败了.请尝试其他设备!")
                .withEffect(Effectstype.Fadein)
                .withCancelable(false)
                .withSecondButtonText(getString(R.string.i_known))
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
     * Reached from the bond receiver when this page's device drops to BOND_NONE.
     */
    public final void showBondFailDialog(){
        hideLoading();
        if (null == alertDialog){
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
                })
                .show();
    }

    /**
     * Shown for server code 201. The first button keeps the page and the second finishes it.
     */
    public final void showDepositDialog(){
        hideLoading();
        if (null == alertDialog){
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
     * Shown for server code 204. The charge button only dismisses and finishes this page.
     */
    private void showBalanceDialog(){
        hideLoading();
        if (null == alertDialog){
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

    public final void showUsedDialog(int remainSeconds){
        hideLoading();
        if (null == alertDialog){
            return;
        }

        // Keeps only the seconds within the hour, then splits them into minutes and seconds. For
        // example, 3725 gives 125, which is shown as 2 minutes 5 seconds; the hour is not shown.
        long secondsInHour = remainSeconds % 86400L % 3600L;
        long minutes = secondsInHour / 60L;
        long seconds = secondsInHour % 60L;
        System.out.println();
        alertDialog.withTitle(getString(R.string.tips))
                .withMessage("此吹风机已被使用，预计" + minutes + "分钟" + seconds + "秒后,可以正常使用.")
                .withEffect(Effectstype.Fadein)
                .withCancelable(false)
                .withFirstButtonText("取消")
                .withFirstButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        finish();
                    }
                })
                .withSecondButtonText("好的")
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
     * The start button stays disabled while the progress bar is visible, which blocks a second
     * start during a pending step.
     */
    private void showLoading(){
        progressBar.setVisibility(View.VISIBLE);
        startButton.setEnabled(false);
    }

    private void hideLoading(){
        progressBar.setVisibility(View.GONE);
        startButton.setEnabled(true);
    }

    /**
     * Screen for an idle device: recharge and the prepare area are visible, while the model,
     * starting and retry areas are hidden.
     */
    private void showPrepareLayout(){
        hideLoading();
        advButton.setVisibility(View.GONE);
        modelLayout.setVisibility(View.GONE);
        rechargeButton.setVisibility(View.VISIBLE);
        rechargeButton.setEnabled(true);
        prepareLayout.setVisibility(View.VISIBLE);
        startingLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
    }

    /**
     * Used after the idle timeout disconnects. It shows the retry area, whose click calls
     * connectDevice again.
     */
    private void showModelLayout(){
        hideLoading();
        modelLayout.setVisibility(View.VISIBLE);
        rechargeButton.setVisibility(View.GONE);
        rechargeButton.setEnabled(true);
        retryLayout.setVisibility(View.VISIBLE);
        startingLayout.setVisibility(View.GONE);
        prepareLayout.setVisibility(View.GONE);

        AdsHelper.getInstance().showInterstitialImage(BlowerBtActivity.this, advButton, advEvent,7);
    }


    /**
     * Turning Bluetooth off shows the dialog and drops a link in state 2. Turning it back on
     * dismisses whatever dialog the shared alertDialog is showing, not only the Bluetooth one.
     */
    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null){
                return;
            }
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int stateValue = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (stateValue) {
                    case BluetoothAdapter.STATE_OFF:
                        showBluetoothDisconnectDialog();
                        // The disconnect is wrapped in try/catch, so an exception from the client
                        // is printed instead of escaping onReceive.
                        try {
                            if (null != bleClient) {
                                if (bleClient.getState() == 2) {
                                    bleClient.disconnect();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case BluetoothAdapter.STATE_ON:
                        if (null != alertDialog && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                        break;
                    default:
                        break;
                }
            }

            if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only this page's device counts; another device's pairing is not its concern.
                if (device != null && deviceInfo != null && device.getAddress().replace(":", "").equalsIgnoreCase(deviceInfo.devMac.replace(":", ""))) {
                    // BOND_BONDED reconnects using the system device's colon-separated address.
                    // Other states, such as bonding in progress, are ignored.
                    int bondState = device.getBondState();
                    switch (bondState) {
                        case BluetoothDevice.BOND_NONE:   //设备未被绑定 断了
                            showBondFailDialog();
                            break;
                        case BluetoothDevice.BOND_BONDED:  //绑定了
                            bleClient.connect(device.getAddress());
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    public final void openModelSelect(){
        Intent intent = new Intent(appContext, BlowerSelectModelActivity.class);
        Bundle bundle = new Bundle();
        // Passes deviceInfo under the same key this activity reads, so the selection page gets the
        // same device.
        bundle.putSerializable("KEY_DEVICE_INFO", deviceInfo);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public final void openBillPage(){
        Intent intent = new Intent();
        intent.setClass(appContext, BlowerBillActivity.class);
        // The bill page gets the MAC as stored in deviceInfo, and this page finishes right after
        // starting it.
        intent.putExtra("DEVICE_MAC", deviceInfo.devMac);
        startActivity(intent);
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents carrying model_chose are handled. tradeNo defaults to an empty string when
        // absent.
        if (intent.getExtras() != null && intent.getExtras().getSerializable("model_chose") != null) {
            modelInfo = (BlowerModelInfo) intent.getExtras().getSerializable("model_chose");
            tradeNo = intent.getExtras().getString("TRADE_NO", "");
            if(modelInfo!=null) {
                modelText.setText(modelInfo.getTypeName());
                // Reconnecting leads the query callback, in state 0, to the rate request, because
                // modelInfo is now set.
                connectDevice();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.f().A(this);
        // Resources are released before alertDialog is cleared. Any dialog method reached after
        // that returns at its null check.
        releaseResources();
        alertDialog = null;
        timeView.stopTimer();
        if (hideControl != null){
            hideControl.endHideTimer();
        }
    }

    /**
     * This can run twice, once for the BLOWER_BT_NEW_BIND event and again in onDestroy. The second
     * unregisterReceiver throws IllegalArgumentException, which is caught.
     */
    private void releaseResources(){
        try {
            unregisterReceiver(stateReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Removing message 5 keeps the idle timeout from disconnecting or changing views after
        // release.
        mHandler.removeMessages(5);
        if (null != bleClient) {
            if (bleClient.getState() == 2) {
                bleClient.disconnect();
            }
        }
    }

    private void clearDeviceData(String clearCommand){
        // An empty clear command shows the error dialog, which disconnects and finishes on
        // acknowledge.
        if (TextUtils.isEmpty(clearCommand)){
            showErrorDialog(getString(R.string.device_clear_fail));
        }else {
            // The decrypted text is split on dashes, and only the second part is sent. For
            // example, "a-b-c" sends "b"; text without a dash sends nothing.
            String command = AesEncodeUtil.decrypt(clearCommand);
            String[] temp = command.split("-");
            if (temp != null && temp.length > 1) {
                CommandSender.sendKeyed(bleClient, protocolType, temp[1]);
            }
        }
    }

    /**
     * Answer to a config or state query. A successful answer restarts the idle timer and stores
     * the device's money type, subtype, random bytes and protocol for later requests.
     */
    @Override
    public void chaxueNewshebeiOnback(boolean isResult, final int deviceState, int keyId,
                                      int projectId, final int errorCode, final byte[] stateResult,
                                      final byte[] randNum, final int moneyType,
                                      final int moneyTypeSubType, final int modelType,
                                      int remainTime, String protocolType) {
        if (isResult){
            startTimeoutTimer();
            this.typeCode = moneyType;
            this.subTypeCode = moneyTypeSubType;
            this.randomBytes = randNum;
            this.protocolType = protocolType;
            // Project id 0 is checked before the user's project, so it always gets the admin
            // dialog.
            if (projectId == 0){
                showAdminDialog();
                return;
            }
            // A device from a different project than the signed-in user shows the modify dialog
            // and ends the handling here.
            if(userInfo.projectId != projectId){
                showModifyDialog();
                return;
            }

            switch (deviceState){
                // State 0 shows the prepare screen first. With a chosen model it then requests the
                // rate; otherwise it opens model selection, but only for an already-bound device.
                case 0:
                    showPrepareLayout();
                    if (deviceInfo == null){
                        showToast("设备信息:NULL");
                        return;
                    }
                    if (modelInfo != null){
                        showLoading();
                        requestDownRate(deviceInfo.DevID,this.randomBytes);
                    }else {
                        if (alreadyBound){
                            openModelSelect();
                        }
                    }
                    break;
                case 1:
                    // errorCode is compared with the user's accountId. On a match the remaining
                    // time is shown with the running screen and the order is fetched; otherwise
                    // the busy dialog appears.
                    if (userInfo.accountId == errorCode){
                        this.remainTime = remainTime;
                        timeView.setTime(remainTime);
                        showUse();
                        fetchOrderByMac();
                    }else {
                        showUsedDialog(remainTime);
                    }
                    break;
                case 5:
                    showCancelSureDialog(getString(R.string.device_control_model_tips));
                    break;
                case 2:
                    showCancelSureDialog(getString(R.string.no_interrupt_tips));
                    break;
                case 3:
                    // State 3 queries again with queryState(true) while loading is shown.
                    showLoading();
                    CommandSender.queryState(bleClient,true);
                    break;
                default:
                    break;
            }
        }else {
            // A failed query shows the error dialog, which disconnects and finishes.
            showErrorDialog("查询设备失败，请稍后重试");
        }
    }

    @Override
    public void caijishujuOnback(boolean isResult, String cmdStr, int projectNo, int userID,
                                 int accountId, int accountType, int moneyAmount, int feilvId,
                                 byte[] feilvBytes) {
        if (isResult){
            this.accountId = accountId;
            this.accountType = accountType;
            // The rate bytes are sent as hex, and the amount as its absolute value. For example,
            // -150 is uploaded as 150.
            String xfData = HexUtil.bytesToHex(feilvBytes);
            uploadDataSign(projectNo,accountId,this.accountType,Math.abs(moneyAmount),cmdStr,xfData);
        }
    }

    @Override
    public void jieshufeilvOnback(boolean isSetReturn, int changeState) {

    }

    @Override
    public void fanhuicunchuOnback(boolean isReturn) {
        // Relies on accountId set by an earlier caijishujuOnback. Before that it is 0, and the
        // bill page opens only if the user's accountId also equals it.
        if (isReturn && accountId == userInfo.accountId){
            openBillPage();
        }
    }

    @Override
    public void settingKeyCallback(boolean isResult, int keyType, String keyValue) {
        if (isResult){
            // On this path the down command is sent only after the key step succeeds. The new key
            // is then reported to the server, and the local key is cleared and cached.
            sendDownCommand();
            sendSecretNotify(keyType,keyValue);
            deviceInfo.keyNo = null;
            hasKey = false;
            DeviceInfoManager.updateCacheDeviceInfo(appContext,deviceInfo);
        }else {
            showErrorDialog(getString(R.string.setting_key_error));
        }
    }

    @Override
    public void startDeal(boolean isSetReturn, byte[] maxRate) {
        // Only typeCode 6 is handled here; other types are handled in xiafafeilvOnback. Removing
        // message 20 keeps the 20-second start timeout from showing its dialog after an answer.
        if (typeCode == 6) {
            hideLoading();
            mHandler.removeMessages(20);
            if (isSetReturn){
                showUse();
                // The running time comes from the chosen model's getTimes string, parsed as an
                // int.
                remainTime = Integer.parseInt(modelInfo.getTimes());
                timeView.setTime(remainTime);
                refreshUserInfo();
                startAutoHide();
            }else {
                // A rejected start uploads the consumption record via showStartFailDialog(true),
                // and that upload clears modelInfo.
                showStartFailDialog(true);
            }
        }
    }

    @Override
    public void xiafafeilvOnback(boolean isSucess, byte[] data) {
        // Mirror of startDeal for every typeCode other than 6, with the same timeout removal,
        // screen change and failure upload.
        if (typeCode != 6) {
            hideLoading();
            mHandler.removeMessages(20);
            if (isSucess){
                showUse();
                remainTime = Integer.parseInt(modelInfo.getTimes());
                timeView.setTime(remainTime);
                refreshUserInfo();
                startAutoHide();
            }else {
                showStartFailDialog(true);
            }
        }
    }

    @Override
    public void stopDeal(boolean result) {
        // A successful stop queries the state, and a failed one queries the config. Both pass
        // true.
        if (result){
            CommandSender.queryState(bleClient,true);
        }else {
            CommandSender.queryConfig(bleClient, true);
        }
    }

    /**
     * Each call creates a new HideControl. onDestroy ends only the one stored last.
     */
    private void startAutoHide(){
        if (null != refreshLayout){
            hideControl = new HideControl(refreshLayout);
            hideControl.startHideTimer();
        }
    }

    private void refreshUserInfo(){
        // Without a network this does nothing. Request failures are ignored, and the balance keeps
        // its old value.
        if (AccountHelper.isNetworkAvailable(appContext)){
            HttpUrl address = HttpUrl.parse(AccountHelper.baseUrl + "user/info")
                    .newBuilder()
                    .addQueryParameter("projectId",String.valueOf(userInfo.projectId))
                    .addQueryParameter("telPhone",String.valueOf(userInfo.telPhone))
                    .addQueryParameter("loginCode",userInfo.loginCode)
                    .addQueryParameter("phoneSystem","android")
                    .addQueryParameter("version",SdkGlobals.version)
                    .build();

            Request request = new Request.Builder()
                    .url(address)
                    .get()
                    .build();
            httpClient.newCall(request)
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                        }
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The body is read on the OkHttp thread. Parsing and view changes run
                            // on the UI thread.
                            final String _respStr = response.body().string();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (GlobalTools.isJson(_respStr)) {
                                        try {
                                            PublicGetData publicGetData = new Gson().fromJson(_respStr, PublicGetData.class);
                                            if (publicGetData.errorCode.equals("0")) {
                                                UserInfo userInfoCahce = new Gson().fromJson(publicGetData.data, UserInfo.class);
                                                if (userInfoCahce != null) {
                                                    // The stored user keeps the current loginCode
                                                    // instead of whatever the response held.
                                                    userInfoCahce.loginCode = userInfo.loginCode;
                                                    SharedPreferences.Editor editor = adminPrefs.edit();
                                                    editor.putString("user_phone_num", "" + userInfoCahce.telPhone);
                                                    editor.putString("user_info", new Gson().toJson(userInfoCahce));
                                                    editor.putInt("is_user", userInfoCahce.GroupID);
                                                    editor.apply();
                                                    try {
                                                        remainMoneyText.setText(AccountHelper.formatMoney(
                                                                userInfoCahce.accountMoney + userInfoCahce.accountGivenMoney,
                                                                getString(R.string.yuan1)));
                                                        // userInfo is reread from preferences so the field
                                                        // matches what was just written.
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
     * Reached from device state 0 with a chosen model. Without a network it hides loading and
     * shows the no-network dialog instead of sending.
     */
    private void requestDownRate(int devId, final byte[] rand){
        if (!AccountHelper.isNetworkAvailable(appContext)){
            hideLoading();
            AccountHelper.showNoNetworkDialog(alertDialog,appContext);
            return;
        }

        String devMac = deviceInfo.devMac;
        // macType is the hex of two bytes. For example, typeCode 6 and subTypeCode 1 give the
        // bytes 0x06 and 0x01.
        byte[] bytes = {(byte) typeCode, (byte) subTypeCode };
        Map<String, String> map = new HashMap<>();
        map.put("telPhone", userInfo.telPhone);
        map.put("deviceId", String.valueOf(devId));
        map.put("xfModel",String.valueOf(modelInfo.getTypeId()));
        map.put("randomNumber",HexUtil.bytesToHex(rand));

        // The signature covers only telPhone, deviceId, xfModel and randomNumber, while the form
        // carries more fields.
        final String signature = MD5Util.getAppSignByMap(map);
        FormBody requestBodyPost = new FormBody.Builder()
                .add("deviceId", String.valueOf(devId))
                .add("deviceMac",devMac.replaceAll(":",""))
                .add("loginCode", userInfo.loginCode)
                .add("macType","" + HexUtil.bytesToHex(bytes))
                .add("mainTypeId",String.valueOf(deviceInfo.Dsbtypeid))
                .add("protocolType",protocolType)
                .add("randomNumber",""+HexUtil.bytesToHex(rand))
                .add("signature", signature)
                .add("smallTypeId",String.valueOf(deviceInfo.DevTypeID ))
                .add("telPhone", userInfo.telPhone)
                .add("trade_no",tradeNo)
                .add("xfModel",String.valueOf(modelInfo.getTypeId()))
                .add("phoneSystem", "android")
                .add("version", SdkGlobals.version)
                .build();
        Request request = new Request.Builder()
                .url(AccountHelper.baseUrl + "order/downRate/dryer")
                .post(requestBodyPost)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only hides loading; no dialog is shown.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String _respStr = response.body().string();
                if (GlobalTools.isJson(_respStr)){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The parsed answer is stored in downFate before the switch,
                                // because sendDownCommand and uploadConsumeData read its data
                                // later.
                                downFate = new Gson().fromJson(_respStr, DownFateEntity.class);
                                int errorCode = Integer.parseInt(downFate.getErrorCode());
                                switch (errorCode){
                                    case 201://需要交押金
                                        hideLoading();
                                        showDepositDialog();
                                        break;
                                    case 204://余额不足
                                        hideLoading();
                                        showBalanceDialog();
                                        break;
                                    case 311:
                                        showCancelSureDialog(getString(R.string.no_interrupt_tips));
                                        break;
                                    case 8:
                                        hideLoading();
                                        AccountHelper.handleAccountError(appContext, adminPrefs, alertDialog, downFate.getMessage());
                                        break;
                                    case 0:
                                        try {
                                            // A stored key with protocol "20" sends the identified
                                            // command first; settingKeyCallback then sends the
                                            // down command. Any other case sends the down command
                                            // right away.
                                            if (hasKey && protocolType.equals("20")){
                                                CommandSender.sendIdentified(bleClient,deviceInfo.keyType,
                                                        deviceInfo.keyNo);
                                            }else {
                                                sendDownCommand();
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    default:
                                        hideLoading();
                                        showFinishDialog(downFate.getMessage());
                                        break;
                                }
                            } catch (Exception e) {
                                Toast.makeText(appContext, R.string.json_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Reports the key that was set. The response is closed unread, and failures are ignored.
     */
    private void sendSecretNotify(int keyType, String keyNo){
        FormBody formBody = new FormBody.Builder().add("devMac", deviceInfo.devMac)
                .add("keyType", String.valueOf(keyType))
                .add("keyNo", String.valueOf(keyNo))
                .add("telPhone", userInfo.telPhone)
                .add("version", SdkGlobals.version)
                .add("phoneSystem","android")
                .add("loginCode",userInfo.loginCode)
                .build();
        Request request = new Request.Builder()
                .url(AccountHelper.baseUrl + "device/secret/notify")
                .post(formBody)
                .build();

        httpClient.newCall(request)
        .enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }

    private void sendDownCommand(){
        if (typeCode == 6) {
            // Uses the down data from the last code-0 rate answer. typeCode 6 sends it with
            // sendText; other types send it with sendPair and the protocol.
            CommandSender.sendText(bleClient,downFate.getData().getDownData());
        } else {
            CommandSender.sendPair(bleClient, protocolType, downFate.getData().getDownData());
        }
        // If neither start callback removes message 20 within 20 seconds, the handler shows the
        // start-failure dialog without an upload.
        mHandler.sendEmptyMessageDelayed(20,20000);
    }

    /**
     * Running screen: an animated blowing image, the model and starting areas visible, recharge,
     * prepare and retry hidden, plus an ad.
     */
    private void showUse(){
        hideLoading();
        modelLayout.setVisibility(View.VISIBLE);
        rechargeButton.setVisibility(View.GONE);
        rechargeButton.setEnabled(true);
        Glide.with(BlowerBtActivity.this)
                .load(R.drawable.blowing)
                .into(blowerImage);
        startingLayout.setVisibility(View.VISIBLE);
        prepareLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);

        AdsHelper.getInstance().showInterstitialImage(BlowerBtActivity.this, advButton,
                advEvent,7);
    }

    private void uploadConsumeData(){
        // The signature covers consumeDate, loginCode and telPhone, and the same consumeDate from
        // downFate is sent in the form.
        Map<String,String> map = new HashMap<>();
        map.put("consumeDate",downFate.getData().getConsumeDate());
        map.put("loginCode",userInfo.loginCode);
        map.put("telPhone",userInfo.telPhone);
        String signature = MD5Util.getAppSignByMap(map);
        FormBody formBody = new FormBody.Builder()
                .add("projectId",String.valueOf(userInfo.projectId))
                .add("consumeDate",downFate.getData().getConsumeDate())
                .add("telPhone",userInfo.telPhone)
                .add("accountType",String.valueOf(accountType))
                .add("signature",signature)
                .add("version",SdkGlobals.version)
                .add("phoneSystem", "android")
                .add("loginCode",userInfo.loginCode)
                .build();
        Request request = new Request.Builder()
                .url(ApiUrls.getConsumeUrl())
                .post(formBody)
                .build();

        httpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Both outcomes clear modelInfo on the OkHttp thread. The next state-0
                        // query then opens selection instead of re-requesting the rate.
                        if (null != modelInfo)
                        modelInfo = null;
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (null != modelInfo)
                            modelInfo = null;
                        response.close();
                    }
                });
    }

    private void uploadDataSign(int projectNo,int accountId,int accountType,int moneyAmount,
                                String cmdStr,String xfData) {
        // Without a network the upload is skipped and the no-network dialog is shown. retryCount
        // is not changed.
        if (!AccountHelper.isNetworkAvailable(appContext)){
            AccountHelper.showNoNetworkDialog(alertDialog,appContext);
            return;
        }

        // Uses randomBytes from the last query, so a query callback must have run before this
        // upload.
        final String randNum = HexUtil.bytesToHex(randomBytes);
        Map<String, String> map = new HashMap<>();
        map.put("telPhone", userInfo.telPhone);
        map.put("loginCode", userInfo.loginCode);
        map.put("xfData",xfData);
        map.put("randomNumber",randNum);
        final String signature = MD5Util.getAppSignByMap(map);
        FormBody requestBodyPost = new FormBody.Builder()
                .add("accountId",String.valueOf(accountId))
                .add("projectId",String.valueOf(projectNo))
                .add("consumeDate","20" + cmdStr)
                .add("protocolType",protocolType)
                .add("randomNumber",randNum)
                .add("telPhone", userInfo.telPhone)
                .add("upMoney",String.valueOf(moneyAmount))
                .add("xfData",xfData)
                .add("accountType",String.valueOf(accountType))
                .add("signature", signature)
                .add("version", SdkGlobals.version)
                .add("phoneSystem", "android")
                .add("loginCode", userInfo.loginCode)
                .build();
        Request request = new Request.Builder()
                .url(AccountHelper.baseUrl + "order/upload/dataSign")
                .post(requestBodyPost)
                .build();

        httpClient.newCall(request)
                .enqueue(new OrderUploadCallback(this,cmdStr,accountType));
    }

    @Subscribe
    public void onevetMsg(String message) {
        // Each check below is a separate if, so one message can match only its own branch, and
        // unknown strings do nothing.
        if (message.equals("time_over")) {
            CommandSender.queryConfig(bleClient,true);
        }

        if (message.equals("BLOWER_BT_NEW_BIND")){
            // Drops the receiver, the timer and the link but keeps the page open. The other bind
            // messages finish it.
            releaseResources();
        }

        if (message.equals("BLOWER_NET_BIND") || message.equals("BLOWER_BLE_BIND")
                || message.equals("BLOWER_BT_BIND") || message.equals("BLOWER_BLE_NEW_BIND")){
            if (!isFinishing()){
                finish();
            }
        }

        if (message.equals("recharge_success")) {
            refreshUserInfo();
        }

        if (message.equals("money_change")){
            // Rereads the stored user and updates the balance without a network request, unlike
            // recharge_success.
            userInfo = AccountHelper.readUserInfo(adminPrefs);
            remainMoneyText.setText(AccountHelper.formatMoney(userInfo.accountMoney + userInfo.accountGivenMoney,
                    getString(R.string.yuan1)));
        }
    }

    /**
     * Shown when the device's project differs from the signed-in user's project.
     */
    public final void showModifyDialog(){
        hideLoading();
        if (null == alertDialog){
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
                })
                .show();
    }

    /**
     * Shown when the device reports project id 0.
     */
    public final void showAdminDialog(){
        hideLoading();
        if (null == alertDialog){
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
                })
                .show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKlAdsEvent(KlAdsEvent event) {
        LogUtils.d(null == event ? "" : event.toString());
        if (null != event) {
            advEvent = event;
        }
    }

    private void fetchOrderByMac() {
        // HttpUrl.parse returns null for a malformed address, and then no request is sent.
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
                // Failures are ignored, and the model text keeps its current value.
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    final String responseText = response.body().string();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleOrderByMac(responseText);
                        }
                    });
                }
            });
        }
    }

    private void handleOrderByMac(final String responseText) {
        if (GlobalTools.isJson(responseText)) {
            try {
                Gson gson  = new Gson();
                OrderByMacResponse macResponse = gson.fromJson(responseText, OrderByMacResponse.class);
                if (macResponse.getErrorCode().equals("0")) {
                    OrderByMacResponse.Data data = macResponse.data;
                    if (data != null) {
                        // The server's type name is shown, with the chosen model's value appended
                        // when a model is set. For example, type name T and value 3 give "T-3".
                        modelDesc = data.getTypeName();
                        if (modelInfo != null) {
                            modelDesc = String.format("%s-%s", modelDesc, modelInfo.getTypeValue());
                        }
                        modelText.setText(modelDesc);
                    }
                }
            } catch (Exception e) {
                Toast.makeText(appContext, R.string.json_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * These static helpers give OrderUploadCallback and OrderUploadResultTask access to this
     * activity's state and private methods. Each one takes the activity as its first argument.
     */
    public static PublicPostConsumeData setConsumeData(BlowerBtActivity activity, PublicPostConsumeData consumeData) {
        activity.consumeData = consumeData;
        return consumeData;
    }

    public static PublicPostConsumeData getConsumeData(BlowerBtActivity activity) {
        return activity.consumeData;
    }

    public static BlowerModelInfo getModelInfo(BlowerBtActivity activity) {
        return activity.modelInfo;
    }

    public static BlowerModelInfo setModelInfo(BlowerBtActivity activity, BlowerModelInfo modelInfo) {
        activity.modelInfo = modelInfo;
        return modelInfo;
    }

    public static void runClearData(BlowerBtActivity activity, String clearCommand) {
        // Reaches the private clearDeviceData, which decrypts the command and sends its second
        // dash-separated part to the device.
        activity.clearDeviceData(clearCommand);
    }

    public static void runShowMessage(BlowerBtActivity activity, String message) {
        activity.showToast(message);
    }

    public static void runUploadError(BlowerBtActivity activity, String message) {
        // Shows the error dialog, whose button disconnects and finishes the page.
        activity.showErrorDialog(message);
    }

    public static BluetoothClient getBleClient(BlowerBtActivity activity) {
        return activity.bleClient;
    }

    public static Context getWarnContext(BlowerBtActivity activity) {
        return activity.appContext;
    }

    public static SharedPreferences getPrefsForWarn(BlowerBtActivity activity) {
        return activity.adminPrefs;
    }

    public static NiftyDialog getWarnDialog(BlowerBtActivity activity) {
        return activity.alertDialog;
    }

    public static int incrementRetryCount(BlowerBtActivity activity) {
        // Post-increment returns the old value. For example, a count of 0 returns 0 and leaves 1,
        // so callers read getRetryCount for the new count.
        return activity.retryCount++;
    }

    public static int getRetryCount(BlowerBtActivity activity) {
        return activity.retryCount;
    }

    public static int setAccountType(BlowerBtActivity activity, int accountType) {
        activity.accountType = accountType;
        return accountType;
    }
}
