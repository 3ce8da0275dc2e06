/*
 * Runs one Bluetooth bath session screen. It connects to the device named in the intent or the
 * saved state, queries it, and, from the reported status and account, shows the idle, bathing or
 * retry layout or an exit dialog. A bath starts from the start button and passes through a balance
 * check and a trade event. An order id then arrives as a ZxlToKlEvent, which leads to the
 * order/downRate/water request and a rate or key command to the device. Collected records are
 * uploaded to order/upload/dataSign, and the decrypted reply is written back to the device. The
 * random key, protocol type and account ids from the device query sit in fields that later
 * requests reuse, and the handler drives the connect result, a five-second rate timeout and a
 * three-minute idle disconnect.
 */
package com.sollator.sdk.ui.bath;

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
import android.util.Log;
import android.view.View;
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
import com.sollator.bluesdk.utils.WaterCodeListener;
import com.sollator.sdk.R;
import com.sollator.sdk.base.BaseActivity;
import com.sollator.sdk.databean.DeviceInfo;
import com.sollator.sdk.databean.KlAdsEvent;
import com.sollator.sdk.databean.KlToZxlEvent;
import com.sollator.sdk.databean.KlToZxlTradeEvent;
import com.sollator.sdk.databean.UserInfo;
import com.sollator.sdk.databean.ZxlToKlEvent;
import com.sollator.sdk.response.DataResponse;
import com.sollator.sdk.response.DownFateEntity;
import com.sollator.sdk.response.OrderByMacResponse;
import com.sollator.sdk.response.PublicGetData;
import com.sollator.sdk.response.PublicPostConsumeData;
import com.sollator.sdk.ui.H5Activity;
import com.sollator.sdk.utils.AesEncodeUtil;
import com.sollator.sdk.utils.DensityUtil;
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

import java.io.IOException;
import java.text.DecimalFormat;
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

import app.ads.AdsHelper;
import app.protocol.BleDataHelper;
import app.protocol.CommandSender;
import app.protocol.HexUtil;
import app.sdk.SdkGlobals;

import helper.AccountHelper;
import api.ApiUrls;

import dialog.ConfirmDialogBuilder;

/**
 * 蓝牙洗浴会话页，管理设备连接、费率下发与消费数据上传。
 *
 * 功能概述：
 * - 解析设备与用户信息，初始化蓝牙模块并维护会话状态。
 * - 调用费率、订单与用户信息接口，驱动 UI 切换与提示。
 * - 接收事件总线指令，桥接广告播放与交易流程。
 */
public class BathBtActivity extends BaseActivity implements View.OnClickListener, WaterCodeListener {

    /**
     * Holds the parsed order/upload/dataSign reply. fanhuicunchuOnback reads its perMoney and
     * hands the whole object to BathBillActivity, so it stays null until an upload reply has been
     * parsed.
     */
    public PublicPostConsumeData postConsumeData;

    /**
     * Set from the device query callback and sent with the rate and upload requests. The value
     * "20", together with a stored key number, makes a successful rate reply set the device key
     * before the rate data goes out.
     */
    public String protocolType = "";

    /**
     * Read from the IS_BIND_ALREADY extra. When true, an idle device report posts the trade event
     * at once instead of waiting for the start button.
     */
    public boolean isBindAlready = false;

    /**
     * Set to true only by showStartingState. After a successful record clear, it decides between
     * opening the bill page and querying the configuration again.
     */
    public boolean isBathing = false; //是否在洗浴

    /**
     * Set when the user taps the device image to reconnect. A busy report for this user then runs
     * stopManualStart, which clears it, instead of showing the starting state.
     */
    public boolean isManualStart = false;

    /**
     * 是否有绑定的卡号
     */
    public boolean hasKeyNo = false;

    /**
     * 设备信息
     */
    public DeviceInfo deviceInfo;
    /**
     * 蓝牙适配器
     */
    public BluetoothAdapter bluetoothAdapter;
    /**
     * 蓝牙设备管理器
     */
    public BluetoothClient deviceManager;

    /**
     * Views are bound in initView. The methods below assume initView has run first, and
     * onNewIntent binds them again.
     */
    public TextView titleTextView;
    public FrameLayout usingViewLayout;
    public LinearLayout prepareLayout;
    public LinearLayout startingLayout;
    public LinearLayout retryLayout;
    public ImageView usingImageView;
    public Button rechargeButton;
    public TextView locationTextView;
    public TextView perMoneyTextView;
    public TextView tipsPerMoneyTextView;
    public TextView remainMoneyTextView;
    public ProgressBar progressBar;
    public DragImageButton advImageButton;
    public LinearLayout advLayout;
    /**
     * 广告数据
     */
    public KlAdsEvent adsEvent;
    /**
     * Tapping this layout reconnects. After a successful rate download, startHideTimer3 hands it
     * to a HideControl timer.
     */
    public LinearLayout refreshLayout;

    /**
     * Counters taken from the device query callback and kept for the session.
     */
    public int deviceCounterA;
    public int deviceCounterB;
    /**
     * 设备返回的随机数，签名要用到
     */
    public byte[] randomBytes;

    /**
     * Holds the account id the device reports as its current payer, and becomes the user's own id
     * after a successful rate download. stopManualStart compares it with the user before querying
     * the version.
     */
    public int payAccountId = 0;
    /**
     * 记录结算的账户ID
     */
    public int lastAccountId;

    /**
     * 交易编号
     */
    public String tradeNo = "";

    /**
     * 当前价格
     */
    public float unitPrice;

    /**
     * Comes from the last collected record or upload retry. postConsumeDate sends it along with
     * the consume date.
     */
    public int accountType;

    /**
     * Parsed order/downRate/water reply. Its data supplies the down data for sendDownData, the
     * price text after a successful download and the consume date for postConsumeDate, so each of
     * those needs a rate reply first.
     */
    public DownFateEntity downFate;
    /**
     * Counts failed uploads in retryUpload for the life of the screen. When it reaches 3, the
     * device is no longer re-queried and a message is shown instead.
     */
    public int retryCount = 0;

    /**
     * 隐藏控制
     */
    public HideControl hideControl;

    /**
     * Guards unregisterReceiver so that cleanupResources and onDestroy unregister at most once.
     * Unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private boolean receiverRegistered = false;

    /**
     * 监听蓝牙开关与配对状态
     */
    public final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        // Receives only the two actions added in initBluetooth. A receiver registered without a
        // handler runs on the main thread, so it can touch dialogs directly.
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

                // 监听蓝牙状态变化
                int adapterState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                // EXTRA_STATE falls back to 0 when absent, which matches neither case below, so
                // such a broadcast does nothing.
                switch (adapterState) {
                    case BluetoothAdapter.STATE_OFF:
                        // 蓝牙已关闭
                        showBluetoothDisconnectDialog();
                        // Disconnect errors are caught and printed, so the receiver returns
                        // normally with the Bluetooth dialog already shown.
                        try {
                            if (deviceManager != null && deviceManager.getState() == 2) {
                                deviceManager.disconnect();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Turning Bluetooth back on only dismisses the shared alertDialog. The user
                    // reconnects through the refresh or retry views.
                    case BluetoothAdapter.STATE_ON:
                        // 蓝牙已打开
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                        break;
                }


            } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                // 监听设备配对状态变化
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // bondState stays 0 when the intent carries no device, and 0 never equals
                // BOND_BONDED.
                int bondState = 0;
                if (device != null) {
                    bondState = device.getBondState();
                }
                // Addresses are compared with colons removed and case ignored, because devMac may
                // be stored without colons. Only a bonded device matching this session's
                // deviceInfo triggers a connect.
                if (device != null && bondState == BluetoothDevice.BOND_BONDED
                        && deviceInfo != null && deviceInfo.devMac != null
                        && device.getAddress().replace(":", "").equalsIgnoreCase(deviceInfo.devMac.replace(":", ""))) {
                    // 设备已配对，进行连接
                    deviceManager.connect(device.getAddress());
                }
            }


        }
    };


    /**
     * The client receives this handler in initBluetooth, and scheduleStopTimeout and sendDownData
     * post to it as well. Returning false lets the Handler's own handleMessage run afterwards.
     */
    public final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 2: // 连接成功

                    // On connect, the idle timer is started before the configuration query, so a
                    // session that never gets an answer still disconnects after three minutes.
                    hideProgress();
                /*开始结束延时*/
                    scheduleStopTimeout();

                    CommandSender.queryConfig(deviceManager, true);

                    break;
                case 4: // 连接失败
                    showConnectFail();
                    break;
                // Message 20 is posted by sendDownData 5000 ms ahead and removed by
                // xiafafeilvOnback. It therefore fires only when no rate callback arrived in time;
                // no consume data is posted and the dialog finishes the screen.
                case 20: // 下发费率超时
                    showDeviceError(false);

                    break;

                case 5: // 长时间无操作

                    // Message 5 is the idle timeout from scheduleStopTimeout. It disconnects and
                    // shows the retry layout only while the client is still in state 2, so a link
                    // that has already dropped is left alone.
                    if (deviceManager != null && deviceManager.getState() == 2) {
                        Log.e("super", "stop");
                        deviceManager.disconnect();
                        showRetryState();
                    }

                    break;

                case 6: // 设备返回的数据
                    // Raw device bytes go to BleDataHelper. This activity was made its listener in
                    // initBluetooth, which is how the WaterCodeListener methods below are reached.
                    BleDataHelper.parseData((byte[]) msg.obj);

                    break;
            }
            return false;
        }


    });


    /**
     * Shows the progress bar first. Each branch then either waits for a later callback or shows
     * the Bluetooth dialog. deviceInfo must be set, because devMac is read without a null check.
     */
    private void connectDevice() {
        showProgress();
        if (!bluetoothAdapter.isEnabled()) {
            showBluetoothDisconnectDialog();
        } else {
            if (deviceManager != null) {
                // When the link is already in state 2, the configuration is queried again instead
                // of reconnecting. This is how retry and refresh taps on a live link re-read the
                // device status.
                if (deviceManager.getState() == 2) {
                    CommandSender.queryConfig(deviceManager, true);
                } else {
                    String devMac = deviceInfo.devMac;
                    // A MAC stored without colons goes through AccountHelper.formatMac before
                    // connecting; one that contains a colon is used as is.
                    String mac = !devMac.contains(":") ? AccountHelper.formatMac(devMac) : devMac;
                    deviceManager.connect(mac);
                }
            }
        }
    }


    /**
     * Sends the down data from the latest downRate reply, then arms message 20. If
     * xiafafeilvOnback does not answer within 5000 ms, the device error dialog is shown.
     */
    private void sendDownData() {
        CommandSender.sendPair(deviceManager, protocolType, downFate.getData().getDownData());
        handler.sendEmptyMessageDelayed(20, 5000L);
    }

    /**
     * Builds a new HideControl on each call. onDestroy ends the timer of whichever one was built
     * last.
     */
    private void startHideTimer3() {
        if (refreshLayout != null) {
            hideControl = new HideControl(refreshLayout);
            hideControl.startHideTimer();
        }
    }

    /**
     * clData from the upload reply is AES-decrypted and split on '-', and the second piece goes to
     * the device through sendKeyed. For a result of "x-y-z", "y" is sent; a result with no '-'
     * sends nothing and raises no dialog. An empty body shows device_clear_fail, whose button
     * finishes the screen.
     */
    private void handleDeviceResponse(String body) {
        if (!TextUtils.isEmpty(body)) {
            String[] parts = AesEncodeUtil.decrypt(body).split("-");
            if (parts != null && parts.length > 1) {
                CommandSender.sendKeyed(deviceManager, protocolType, parts[1]);
            }
        } else {
            showErrorDialog(getString(R.string.device_clear_fail));
        }
    }

    /**
     * Clears the manual flag, then queries the version when the device's payer id equals this
     * user's id. From the busy branch of chaxueNewshebeiOnback, payAccountId was just set to the
     * reported accountId, which equals the user's id there, so the query is sent.
     */
    private void stopManualStart() {
        isManualStart = false;
        if (userInfo.accountId == payAccountId) {
            showProgress();
            CommandSender.queryVersion(deviceManager, false);
        }
    }

    /**
     * Signs consumeDate, loginCode and telPhone with MD5Util.getAppSignByMap and posts them, with
     * projectId and accountType, to the consume URL; the reply and any failure are ignored. It is
     * reached through showDeviceError(true) after a failed rate download, so downFate must hold
     * data.
     */
    private void postConsumeDate() {
        Map<String, String> jsonTreeMap = new HashMap<>();
        jsonTreeMap.put("consumeDate", downFate.getData().getConsumeDate());
        jsonTreeMap.put("loginCode", userInfo.loginCode);
        jsonTreeMap.put("telPhone", userInfo.telPhone);
        String signature = MD5Util.getAppSignByMap(jsonTreeMap);

        FormBody body = new FormBody.Builder()
                .add("projectId", String.valueOf(userInfo.projectId))
                .add("consumeDate", downFate.getData().getConsumeDate())
                .add("telPhone", userInfo.telPhone)
                .add("accountType", String.valueOf(accountType))
                .add("signature", signature)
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
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {

            }
        });
    }

    /**
     * Idle layout: the view area wraps its content, the ad button is hidden, the recharge button
     * is shown and enabled, and the prepare layout replaces the starting and retry layouts.
     */
    private void showUsingState() {
        hideProgress();
        usingViewLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        advImageButton.setVisibility(View.GONE);
        rechargeButton.setVisibility(View.VISIBLE);
        rechargeButton.setEnabled(true);
        startingLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        prepareLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Retry layout: the view area is 395 dp high, as in the starting layout, recharge is hidden
     * and disabled, and an interstitial is requested with the last adsEvent received.
     */
    private void showRetryState() {
        hideProgress();
        usingViewLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(appContext, 395)));
        rechargeButton.setVisibility(View.GONE);
        rechargeButton.setEnabled(false);
        prepareLayout.setVisibility(View.GONE);
        startingLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.VISIBLE);
        AdsHelper.getInstance().showInterstitialImage(this, advImageButton, adsEvent, 5);
    }

    /**
     * Marks the session as bathing, then loads R.drawable.bathing into usingImageView through
     * Glide with resource disk caching. Called after a successful rate download and when the
     * device reports it is busy for this same user.
     */
    private void showStartingState() {
        isBathing = true;
        hideProgress();
        usingViewLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(appContext, 395)));
        rechargeButton.setVisibility(View.GONE);
        rechargeButton.setEnabled(false);
        Glide.with(this).load(R.drawable.bathing).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(usingImageView);
        prepareLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        startingLayout.setVisibility(View.VISIBLE);
        AdsHelper.getInstance().showInterstitialImage(this, advImageButton, adsEvent, 5);
    }

    /**
     * Connection failure offers only an acknowledge button, which dismisses the dialog and
     * finishes the screen.
     */
    private void showConnectFail() {
        hideProgress();
        // onDestroy sets alertDialog to null, so a dialog raised by a late callback returns here
        // without showing. The same guard appears in the other dialog methods.
        if (alertDialog == null) {
            return;
        }
        alertDialog.withTitle(getString(R.string.tips))
                .withMessage(getString(R.string.connect_fail))
                .withEffect(Effectstype.Fadein).withCancelable(false)
                .withSecondButtonText(getString(R.string.i_known))
                .withSecondButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        finish();
                    }
                }).show();
    }

    /**
     * Shown when the device is busy for another account. Cancel dismisses and disconnects if the
     * link is in state 2; confirm dismisses and queries the device version.
     */
    private void showInterruptDialog() {
        hideProgress();

        if (alertDialog == null) {
            return;
        }
        alertDialog.withTitle(getString(R.string.tips))
                .withMessage(getString(R.string.interrupt_tips))
                .withEffect(Effectstype.Fadein)
                .withCancelable(false)
                .withFirstButtonText(getString(R.string.cancel))
                .withFirstButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        if (deviceManager.getState() == 2) {
                            deviceManager.disconnect();
                        }

                    }
                })
                .withSecondButtonText(getString(R.string.sure))
                .withSecondButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        CommandSender.queryVersion(deviceManager, false);
                    }
                }).show();
    }

    /**
     * Uses the same two-button flow as showInterruptDialog, with the warning title and the
     * interrupt_tips4 text.
     */
    private void showWarningDialog() {
        hideProgress();

        if (alertDialog == null) {
            return;
        }
        alertDialog.withTitle(getString(R.string.warning))
                .withMessage(getString(R.string.interrupt_tips4))
                .withEffect(Effectstype.Fadein)
                .withCancelable(false)
                .withFirstButtonText(getString(R.string.cancel))
                .withFirstButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        if (deviceManager.getState() == 2) {
                            deviceManager.disconnect();
                        }

                    }
                })
                .withSecondButtonText(getString(R.string.sure))
                .withSecondButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        CommandSender.queryVersion(deviceManager, false);
                    }
                }).show();
    }

    /**
     * With post true, the consume date is sent through postConsumeDate before the dialog is shown.
     * Acknowledge disconnects if the link is in state 2 and finishes the screen.
     */
    private void showDeviceError(boolean post) {
        hideProgress();
        if (post) {
            postConsumeDate();
        }
        if (alertDialog == null) {
            return;
        }
        alertDialog.withTitle(getString(R.string.tips))
                .withMessage("设备出错.再试试吧!")
                .withEffect(Effectstype.Fadein)
                .withCancelable(false)
                .withSecondButtonText(getString(R.string.i_known))
                .withSecondButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        if (deviceManager.getState() == 2) {
                            deviceManager.disconnect();
                        }
                        finish();
                    }
                }).show();
    }

    /**
     * Every caller's message ends the same way: acknowledge disconnects in state 2 and finishes
     * the screen.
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
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        if (deviceManager.getState() == 2) {
                            deviceManager.disconnect();
                        }
                        finish();
                    }
                }).show();
    }

    /**
     * Cancel keeps the screen open without any device call. Confirm finishes without disconnecting
     * here; onDestroy then disconnects if the link is in state 2.
     */
    private void showConfirmExit(String msg) {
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
                }).show();
    }

    /**
     * Shown for downRate codes that have no case of their own and for a failed per-money request.
     * Acknowledge checks deviceManager for null, disconnects if connected and finishes.
     */
    private void showFinishDialog(String msg) {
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
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        if (deviceManager != null && deviceManager.getState() == 2) {
                            deviceManager.disconnect();
                        }

                        finish();
                    }
                }).show();
    }

    /**
     * Reached for downRate code 201. The message is fixed text; cancel only dismisses, and confirm
     * dismisses and finishes the screen.
     */
    private void showDepositConfirm(String msg) {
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
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                })
                .withSecondButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        finish();
                    }
                }).show();
    }

    /**
     * Reached when the device reports deviceId 0 or a deviceId different from the user's
     * projectId. Acknowledge disconnects in state 2 and finishes.
     */
    private void showInfoModifiedDialog() {
        if (alertDialog == null) {
            return;
        }
        alertDialog.withTitle(getString(R.string.tips))
                .withMessage("该设备信息已修改，请联系管理员")
                .withEffect(Effectstype.Fadein)
                .withCancelable(false)
                .withSecondButtonText(getString(R.string.i_known))
                .withSecondButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        if (deviceManager.getState() == 2) {
                            deviceManager.disconnect();
                        }
                        finish();
                    }
                }).show();
    }

    /**
     * Raised when a ZxlToKlEvent carries an empty order id. Retry builds a fresh
     * KlToZxlTradeEvent(0) for the bus, just as postTradeEvent does.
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
                        KlToZxlTradeEvent event = new KlToZxlTradeEvent(0);
                        EventBus.f().t(event);
                    }
                }).show();
    }

    /**
     * Builds KlToZxlTradeEvent(0) and passes it to EventBus.f().t. Used by the confirm button of
     * showUseDeviceDialog and by an idle report when isBindAlready is set; the order id that later
     * arrives as a ZxlToKlEvent continues in onZxlToKlEvent.
     */
    private void postTradeEvent() {
        KlToZxlTradeEvent event = new KlToZxlTradeEvent(0);
        EventBus.f().t(event);
    }

    /**
     * 重新开始无操作超时计时
     */
    private void scheduleStopTimeout() {
        // Removing first keeps at most one idle timeout pending. Each call moves the disconnect to
        // 180000 ms (three minutes) from now; it is called on connect and on every successful
        // device query.
        handler.removeMessages(5);
        Message message = new Message();
        message.what = 5;
        handler.sendMessageDelayed(message, 180000L);
    }


    /**
     * Unregisters the receiver, cancels the idle timer and disconnects. The screen and its bus
     * subscription stay alive; it is used for the BATH_BT_BIND string event.
     */
    private void cleanupResources() {

        if (receiverRegistered) {
            unregisterReceiver(bluetoothReceiver);
            receiverRegistered = false;
        }

        handler.removeMessages(5);
        if (deviceManager != null && deviceManager.getState() == 2) {
            deviceManager.disconnect();
        }
    }

    /**
     * 更新用户信息
     */
    private void fetchUserInfo() {
        // Without network this returns silently, and the balance text keeps its old value. A
        // request failure is likewise ignored.
        if (!AccountHelper.isNetworkAvailable(appContext)) {
            return;
        }

        // 创建请求 URL 的构建器
        HttpUrl.Builder httpBuilder = HttpUrl.parse(AccountHelper.baseUrl + "user/info").newBuilder();
        // 添加请求参数
        httpBuilder.addQueryParameter("projectId", String.valueOf(userInfo.projectId));
        httpBuilder.addQueryParameter("telPhone", String.valueOf(userInfo.telPhone));
        httpBuilder.addQueryParameter("loginCode", userInfo.loginCode);
        httpBuilder.addQueryParameter("phoneSystem", "android");
        httpBuilder.addQueryParameter("version", SdkGlobals.version);

        Request request = new Request.Builder()
                .url(httpBuilder.build())
                .get()
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The body is read on the OkHttp callback thread. Prefs and views are then updated
                // on the UI thread through runOnUiThread.
                final String responseStr = response.body().string();
                runOnUiThread(() -> {
                    if (GlobalTools.isJson(responseStr)) {
                        try {
                            Gson gson = new Gson();
                            PublicGetData publicData = gson.fromJson(responseStr, PublicGetData.class);
                            // Only errorCode "0" updates anything. A null errorCode or a parse
                            // error is caught by the outer try and shows json_error.
                            if (publicData.errorCode.equals("0")) {
                                UserInfo userInfo = new Gson().fromJson(publicData.data, UserInfo.class);
                                if (userInfo != null) {
                                    // The local userInfo shadows the field. The new record keeps
                                    // the current loginCode, then its phone, its full JSON and
                                    // GroupID are written to adminPrefs with apply.
                                    userInfo.loginCode = BathBtActivity.this.userInfo.loginCode;

                                    SharedPreferences.Editor editor = adminPrefs.edit();
                                    editor.putString("user_phone_num", "" + userInfo.telPhone);
                                    editor.putString("user_info", new Gson().toJson(userInfo));

                                    editor.putInt("is_user", userInfo.GroupID);
                                    editor.apply();
                                    try {
                                        // The balance shown is accountMoney plus
                                        // accountGivenMoney, passed through formatMoney. The field
                                        // is then reloaded from the prefs that apply has just
                                        // updated in memory, so the start-button check uses the
                                        // new balance.
                                        remainMoneyTextView.setText(AccountHelper.formatMoney(userInfo.accountMoney + userInfo.accountGivenMoney, getString(R.string.yuan1)));
                                        BathBtActivity.this.userInfo = AccountHelper.readUserInfo(adminPrefs);
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                }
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
     * 获取当前费率
     */
    private void fetchPerMoney() {
        // 创建请求 URL 的构建器
        HttpUrl.Builder httpBuilder = HttpUrl.parse(AccountHelper.baseUrl + "order/perMoney").newBuilder();
        // 添加请求参数
        httpBuilder.addQueryParameter("mainTypeId", String.valueOf(deviceInfo.Dsbtypeid));
        httpBuilder.addQueryParameter("projectId", String.valueOf(userInfo.projectId));
        httpBuilder.addQueryParameter("loginCode", userInfo.loginCode);
        //增加版本号、系统标识
        httpBuilder.addQueryParameter("phoneSystem", "android");
        httpBuilder.addQueryParameter("version", SdkGlobals.version);

        Request request = new Request.Builder()
                .url(httpBuilder.build())
                .get()
                .build();

        // order/perMoney returns the price as a string in data. A network failure shows
        // showFinishDialog, whose button finishes the screen.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                runOnUiThread(() -> showFinishDialog("获取费率失败,请稍后再试!"));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                final String responseStr = response.body().string();
                runOnUiThread(() -> {
                    if (GlobalTools.isJson(responseStr)) {
                        try {
                            Gson gson = new Gson();
                            DataResponse dataResponse = gson.fromJson(responseStr, DataResponse.class);
                            // Accepted only with errorCode "0" and non-null data, which becomes
                            // unitPrice for the start-button check and fills both price texts. If
                            // parseFloat fails, unitPrice keeps its previous value (0 at start)
                            // and json_error is toasted.
                            if (dataResponse != null && dataResponse.getErrorCode().equals("0") && dataResponse.getData() != null) {

                                unitPrice = Float.parseFloat(dataResponse.getData());

                                perMoneyTextView.setText(String.format("%s元", dataResponse.getData()));
                                tipsPerMoneyTextView.setText(String.format("温馨提示：此服务需预缴金额%s元", dataResponse.getData()));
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
     * 按设备 mac 获取订单数据
     */
    private void fetchOrderByMac() {
        // 创建请求 URL 的构建器
        HttpUrl.Builder httpBuilder = HttpUrl.parse(AccountHelper.baseUrl + "order/byMac").newBuilder();
        // Queried when the device is busy for this user. deviceMac is sent exactly as stored,
        // unlike the downRate form, which strips colons.
        httpBuilder.addQueryParameter("deviceMac", deviceInfo.devMac);
        httpBuilder.addQueryParameter("projectId", String.valueOf(userInfo.projectId));
        httpBuilder.addQueryParameter("loginCode", userInfo.loginCode);
        httpBuilder.addQueryParameter("phoneSystem", "android");
        httpBuilder.addQueryParameter("version", SdkGlobals.version);

        Request request = new Request.Builder()
                .url(httpBuilder.build())
                .get()
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                final String responseStr = response.body().string();
                runOnUiThread(() -> {

                    if (GlobalTools.isJson(responseStr)) {
                        try {
                            Gson gson = new Gson();
                            OrderByMacResponse orderResponse = gson.fromJson(responseStr, OrderByMacResponse.class);
                            if (orderResponse != null && orderResponse.getErrorCode().equals("0") && orderResponse.data != null) {

                                // Here perMoney arrives as an integer string and goes through
                                // AccountHelper.formatMoney like the balance. The order/perMoney
                                // value, by contrast, is shown with a plain 元 suffix.
                                perMoneyTextView.setText(AccountHelper.formatMoney(Integer.parseInt(orderResponse.data.getPerMoney()), getString(R.string.yuan1)));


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
     * 请求下发费率
     *
     * @param deviceID
     * @param randomNumber
     */
    private void requestDownRate(int deviceID, byte[] randomNumber) {
        // Without network, the no-network dialog is shown and the method returns before any
        // progress or request.
        if (!AccountHelper.isNetworkAvailable(appContext)) {
            AccountHelper.showNoNetworkDialog(alertDialog, appContext);
            return;
        }
        showProgress();
        String devMac = deviceInfo.devMac;

        // The signature covers telPhone, deviceId, xfModel "0" and the hex of the device random
        // key. The form repeats these and adds the colon-free MAC, the type ids, protocolType from
        // the device query and trade_no from the order event.
        HashMap<String, String> jsonTreeMap = new HashMap<>();
        jsonTreeMap.put("telPhone", userInfo.telPhone);
        jsonTreeMap.put("deviceId", String.valueOf(deviceID));
        jsonTreeMap.put("xfModel", "0");
        jsonTreeMap.put("randomNumber", HexUtil.bytesToHex(randomNumber));
        String signature = MD5Util.getAppSignByMap(jsonTreeMap);

        FormBody body = new FormBody.Builder()
                .add("deviceId", String.valueOf(deviceID))
                .add("deviceMac", devMac.replaceAll(":", ""))
                .add("mainTypeId", String.valueOf(deviceInfo.Dsbtypeid))
                .add("protocolType", protocolType)
                .add("randomNumber", HexUtil.bytesToHex(randomNumber))
                .add("signature", signature)
                .add("smallTypeId", String.valueOf(deviceInfo.DevTypeID))
                .add("xfModel", "0")
                .add("telPhone", userInfo.telPhone)
                .add("trade_no", tradeNo)
                .add("loginCode", userInfo.loginCode)
                .add("phoneSystem", "android")
                .add("version", SdkGlobals.version)
                .build();
        Request request = new Request.Builder()
                .url(AccountHelper.baseUrl + "order/downRate/water")
                .post(body)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                runOnUiThread(() -> {
                    hideProgress();
                    showToast("下发费率失败,请稍后再试!");
                });

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

                final String responseStr = response.body().string();
                runOnUiThread(() -> {
                    try {
                        Gson gson = new Gson();
                        // Every reply replaces downFate, so later sendDownData and postConsumeDate
                        // calls use the newest one. A missing or non-numeric errorCode throws
                        // inside this try, and the only result is a json_error toast.
                        downFate = gson.fromJson(responseStr, DownFateEntity.class);
                        int code = Integer.parseInt(downFate.getErrorCode());
                        switch (code) {
                            case 0:
                                try {
                                    // With a stored key number and protocol "20", the key is set
                                    // first, and settingKeyCallback then sends the rate data;
                                    // otherwise the rate data is sent at once. An IOException from
                                    // either send shows the device error without posting consume
                                    // data.
                                    if (hasKeyNo && protocolType.equals("20")) {
                                        CommandSender.sendIdentified(deviceManager, deviceInfo.keyType, deviceInfo.keyNo);
                                    } else {
                                        sendDownData();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    showDeviceError(false);
                                }


                                break;
                            // Code 8 goes to AccountHelper.handleAccountError with the server
                            // message, as the upload reply's code 8 does.
                            case 8:
                                hideProgress();
                                AccountHelper.handleAccountError(appContext, adminPrefs, alertDialog, downFate.getMessage());
                                break;
                            case 201:
                                hideProgress();
                                showDepositConfirm(downFate.getMessage());
                                break;
                            // Code 204 shows the balance dialog and refreshes the user info, so
                            // the remaining-money text follows the server.
                            case 204:
                                hideProgress();
                                showBalanceInsufficient();
                                fetchUserInfo();
                                break;
                            case 311:
                                showConfirmExit(getString(R.string.no_interrupt_tips));
                                break;
                            default:
                                hideProgress();
                                showFinishDialog(downFate.getMessage());
                                break;
                        }
                    } catch (Exception exception) {
                        Toast.makeText(appContext, R.string.json_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Cancel only dismisses. The charge button dismisses and finishes the screen.
     */
    private void showBalanceInsufficient() {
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
                        finish();
                    }
                }).show();
    }

    /**
     * Binds the views and click handlers and then calls initBluetooth, so it must run after
     * parseIntent has loaded userInfo. onNewIntent calls it again for a new device.
     */
    private void initView() {
        titleTextView = findViewById(R.id.bath_using_title_tv);
        usingViewLayout = findViewById(R.id.bath_using_view_layout);
        prepareLayout = findViewById(R.id.bath_using_prepare_layout);
        startingLayout = findViewById(R.id.bath_using_starting_layout);
        retryLayout = findViewById(R.id.bath_using_retry_layout);
        usingImageView = findViewById(R.id.bath_using_using_iv);
        rechargeButton = findViewById(R.id.bath_using_recharge_btn);
        locationTextView = findViewById(R.id.bath_using_location_tv);
        perMoneyTextView = findViewById(R.id.bath_using_permoney_tv);
        tipsPerMoneyTextView = findViewById(R.id.bath_using_tips_permoney_tv);
        remainMoneyTextView = findViewById(R.id.bath_using_remain_money_tv);
        progressBar = findViewById(R.id.progressbar);
        advImageButton = findViewById(R.id.bath_using_adv_iv);
        advLayout = findViewById(R.id.bath_using_adv_layout);
        refreshLayout = findViewById(R.id.bath_using_refresh_layout);
        // The refresh tap uses OnMultiClickListener. The other views go through onClick, which
        // drops a repeat of the same view within 2000 ms.
        refreshLayout.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                connectDevice();
            }
        });

        usingImageView.setOnClickListener(this);
        findViewById(R.id.bath_using_back_tv).setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        findViewById(R.id.bath_using_start_btn).setOnClickListener(this);
        advImageButton.setOnClickListener(this);
        findViewById(R.id.bath_using_retry_layout).setOnClickListener(this);
        findViewById(R.id.bath_using_question_tv).setOnClickListener(this);
        initBluetooth();
        if (!TextUtils.isEmpty(userInfo.projectName)) {
            titleTextView.setText(userInfo.projectName);
        }

        // The location is built as LDName-LCName-FJName, skipping empty parts. With LDName "A",
        // LCName empty and FJName "C", the text reads "A-C".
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
            locationTextView.setText(sb.toString());
        }

        // The price reads 0 until fetchPerMoney or fetchOrderByMac answers; the balance comes from
        // the stored user record.
        perMoneyTextView.setText(AccountHelper.formatMoney(0, getString(R.string.yuan1)));
        remainMoneyTextView.setText(AccountHelper.formatMoney(userInfo.accountMoney + userInfo.accountGivenMoney, getString(R.string.yuan1)));
    }

    /**
     * 初始化蓝牙
     */
    private void initBluetooth() {
        // This activity becomes BleDataHelper's listener, and handler message 6 passes device
        // bytes to BleDataHelper.
        BleDataHelper.setListener(this);

        //获取蓝牙适配器
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        //创建蓝牙助手对象
        deviceManager = BluetoothClient.getInstance(appContext);
        // The client gets this activity's handler, whose cases 2, 4 and 6 carry connect success,
        // connect failure and device data.
        deviceManager.init(handler);
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Listens for adapter on/off and bond changes. receiverRegistered records this so that
        // cleanupResources and onDestroy unregister once.
        registerReceiver(bluetoothReceiver, filter);
        receiverRegistered = true;
    }

    /**
     * The balance is divided by 1000 for display, so accountMoney 1500 plus accountGivenMoney 500
     * shows 2.00, next to unitPrice in the same 0.00 format. Recharge passes KlToZxlEvent(0, 0) to
     * EventBus.f().q; cancel does nothing.
     */
    private void showPaymentDialog() {
        String msgStr = String.format("消费金额:￥%s元\n账户余额:￥%s元",
                new DecimalFormat("0.00").format(unitPrice),
                new DecimalFormat("0.00").format((float) (userInfo.accountMoney + userInfo.accountGivenMoney) / 1000.0));

        ConfirmDialogBuilder builder = new ConfirmDialogBuilder(this).create();
        builder.setTitle("确定")
                .setMessage(msgStr)
                .setSubMessage("当前余额不足，请充值！")
                .setPositiveButton("立即充值", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KlToZxlEvent event = new KlToZxlEvent(0, 0);
                        EventBus.f().q(event);
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
        builder.show();
    }

    /**
     * Confirm posts the trade event; cancel does nothing.
     */
    private void showUseDeviceDialog() {
        ConfirmDialogBuilder builder = new ConfirmDialogBuilder(this).create();
        builder.setTitle("确定")
                .setMessage("您是否需要使用？")
                .setPositiveButton("使用设备", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        postTradeEvent();
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
        builder.show();
    }


    /**
     * The order matters. deviceInfo is restored from the saved state, parseIntent then loads
     * userInfo and lets intent extras replace deviceInfo, and initView builds the views and the
     * Bluetooth client. connectDevice, which needs deviceManager, runs next, followed by the price
     * request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bath_using);
        StatusBarUtil2.setStatusColor(this, false, true, R.color.color_598fff);
        EventBus.f().v(this);
        if (savedInstanceState != null) {
            deviceInfo = (DeviceInfo) savedInstanceState.getSerializable("KEY_DEVICE_INFO");
        }
        parseIntent(getIntent());
        initView();
        connectDevice();
        fetchPerMoney();
    }

    /**
     * userInfo is reloaded from adminPrefs on every call, while deviceInfo and isBindAlready
     * change only when the intent has extras. hasKeyNo follows deviceInfo.keyNo. A KlAdsEvent(0,
     * 3) is then passed to EventBus.f().q, and onKlAdsEvent keeps any KlAdsEvent that arrives.
     */
    private void parseIntent(Intent intent) {
        adminPrefs = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        userInfo = AccountHelper.readUserInfo(adminPrefs);
        if (intent.getExtras() != null) {
            deviceInfo = (DeviceInfo) intent.getExtras().getSerializable("KEY_DEVICE_INFO");
            isBindAlready = intent.getBooleanExtra("IS_BIND_ALREADY", false);
        }
        if (deviceInfo != null) {
            hasKeyNo = !TextUtils.isEmpty(deviceInfo.keyNo);
        }

        KlAdsEvent adsEvent = new KlAdsEvent(0, 3);
        EventBus.f().q(adsEvent);

    }

    /**
     * Only an intent with extras resets the session. The views are rebound, and the connect
     * follows 400 ms later on a new Handler.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getExtras() != null) {
            parseIntent(intent);
            initView();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    connectDevice();
                }
            }, 400);

        }
    }

    @Override
    public void startDeal(boolean isSuccess, byte[] bytes) {

    }

    /**
     * A successful stop queries the device state; a failed one does nothing.
     */
    @Override
    public void stopDeal(boolean isSuccess) {
        if (isSuccess) CommandSender.queryState(deviceManager, false);
    }

    /**
     * Success queries the device state; failure queries the configuration again.
     */
    @Override
    public void jieshufeilvOnback(boolean isSuccess, int rateState) {
        if (isSuccess) {
            CommandSender.queryState(deviceManager, false);
        } else {
            CommandSender.queryConfig(deviceManager, false);
        }
    }

    /**
     * Removes the pending timeout message 20 first. Success shows the starting layout, makes this
     * user the payer, shows downFate's perMoney, refreshes the balance and starts the refresh hide
     * timer. Failure shows the device error and posts the consume date.
     */
    @Override
    public void xiafafeilvOnback(boolean isSuccess, byte[] staticParams) {
        hideProgress();
        handler.removeMessages(20);
        if (isSuccess) {
            showStartingState();
            payAccountId = userInfo.accountId;
            perMoneyTextView.setText(String.format("%s元", downFate.getData().getPerMoney()));
            fetchUserInfo();
            startHideTimer3();
        } else {
            showDeviceError(true);
        }
    }

    /**
     * For each successful record, lastAccountId and accountType are kept and orderNumber is
     * hex-encoded as xfData. The upload sends the absolute perMoney, so -1500 and 1500 both send
     * 1500.
     */
    @Override
    public void caijishujuOnback(boolean isSuccess, String date, int deviceId, int rateId, int accountId, int accountType, int perMoney, int rateState, byte[] orderNumber) {

        if (isSuccess) {
            lastAccountId = accountId;
            this.accountType = accountType;
            String xfData = HexUtil.bytesToHex(orderNumber);

            uploadDataSign(deviceId, lastAccountId, this.accountType, Math.abs(perMoney), date, xfData);
        }

    }

    @Override
    public void fanhuicunchuOnback(boolean isSuccess) {
        if (isSuccess) { //清除记录成功
            // The bill page opens only when the cleared record belongs to this user and bathing
            // started here, and only if perMoney is not 0. With a perMoney of 0 nothing further
            // happens. All other successful clears query the device configuration again.
            if (lastAccountId == userInfo.accountId) {
                if (isBathing) {
                    // Reads the reply stored by uploadDataSign. BathBillActivity receives the
                    // whole object under "consumedata", and this screen then finishes.
                    if (postConsumeData.data.getPerMoney() != 0) {
                        Intent intent = new Intent();
                        intent.setClass(appContext, BathBillActivity.class);
                        intent.putExtra("consumedata", postConsumeData);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    showProgress();
                    CommandSender.queryConfig(deviceManager, false);
                }
            } else {
                showProgress();
                CommandSender.queryConfig(deviceManager, false);
            }
        } else {
            Toast.makeText(this, "清除记录失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On success, the rate data is sent, the server is told the key type and number, and keyNo is
     * cleared on deviceInfo before it goes to DeviceInfoManager.updateCacheDeviceInfo. hasKeyNo
     * itself is recomputed only in parseIntent.
     */
    @Override
    public void settingKeyCallback(boolean isSuccess, int keyType, String keyNo) {
        if (isSuccess) {
            sendDownData();
            postSecretNotify(keyType, keyNo);
            deviceInfo.keyNo = null;
            DeviceInfoManager.updateCacheDeviceInfo(appContext, deviceInfo);
        } else {
            showErrorDialog(getString(R.string.setting_key_error));
        }
    }

    /**
     * 通知服务器密钥已设置
     */
    private void postSecretNotify(int keyType, String keyNo) {
        // POSTs the device MAC, key type and key number to device/secret/notify. String.valueOf
        // turns a null keyNo into "null", and the reply is ignored.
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
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

            }
        });
    }

    /**
     * 上传数据
     */
    private void retryUpload(int accountType) {
        // Re-queries the device state so the record can be collected again. Failures 1 and 2 query
        // the device state again; failure 3, and any later one, shows "上传数据异常" and sends no query.
        retryCount++;
        this.accountType = accountType;
        if (retryCount >= 3) {
            showMessage("上传数据异常");
        } else {
            CommandSender.queryState(deviceManager, true);
        }
    }

    /**
     * Signs telPhone, loginCode, xfData and the hex random key. consumeDate gets a "20" prefix,
     * turning a 12-character device date into 14 characters, and the deviceID argument goes in the
     * projectId field, matching the check in chaxueNewshebeiOnback.
     */
    private void uploadDataSign(int deviceID, int accountID, int accountType, int upMoney, String consumeDate, String xfData) {
        if (!AccountHelper.isNetworkAvailable(appContext)) {
            AccountHelper.showNoNetworkDialog(alertDialog, appContext);
            return;
        }
        // randomBytes comes from the last successful device query, so an upload needs a query
        // first.
        String randomNumber = HexUtil.bytesToHex(randomBytes);

        HashMap<String, String> jsonTreeMap = new HashMap<>();
        jsonTreeMap.put("telPhone", userInfo.telPhone);
        jsonTreeMap.put("loginCode", userInfo.loginCode);
        jsonTreeMap.put("xfData", xfData);
        jsonTreeMap.put("randomNumber", randomNumber);
        String signature = MD5Util.getAppSignByMap(jsonTreeMap);

        FormBody body = new FormBody.Builder()
                .add("accountId", String.valueOf(accountID))
                .add("projectId", String.valueOf(deviceID))
                .add("consumeDate", "20" + consumeDate)
                .add("protocolType", protocolType)
                .add("telPhone", userInfo.telPhone)
                .add("randomNumber", randomNumber)
                .add("upMoney", String.valueOf(upMoney))
                .add("xfData", xfData)
                .add("accountType", String.valueOf(accountType))
                .add("signature", signature)
                .add("version", SdkGlobals.version)
                .add("phoneSystem", "android")
                .add("loginCode", userInfo.loginCode)
                .build();
        Request request = new Request.Builder()
                .url(AccountHelper.baseUrl + "order/upload/dataSign")
                .post(body)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A failed call or a non-JSON body counts as a rejected upload.
                runOnUiThread(() -> retryUpload(accountType));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                final String responseStr = response.body().string();
                // The IOException carries the body only as its message. onFailure does not read it
                // and just schedules retryUpload on the UI thread.
                if (!GlobalTools.isJson(responseStr)) {
                    onFailure(call, new IOException(responseStr));
                    return;
                }
                runOnUiThread(() -> {
                    try {
                        Gson gson = new Gson();
                        postConsumeData = gson.fromJson(responseStr, PublicPostConsumeData.class);
                        // Codes 0, 206 and 209 write clData back to the device. The parsed reply
                        // stays in postConsumeData for the bill page.
                        if (postConsumeData.getErrorCode().equals("0") || postConsumeData.getErrorCode().equals("206") || postConsumeData.getErrorCode().equals("209")) {

                            if (postConsumeData.data != null)
                                handleDeviceResponse(postConsumeData.data.clData);
                        } else if (postConsumeData.getErrorCode().equals("-1")) {

                            // For code -1, a date of twelve zeros still writes clData back. Any
                            // other date shows the server message and disconnects if the link is
                            // in state 2.
                            if (consumeDate.equals("000000000000")) {
                                if (postConsumeData.data != null)
                                    handleDeviceResponse(postConsumeData.data.clData);
                            } else {
                                showMessage(postConsumeData.getMessage());
                                if (deviceManager.getState() == 2) {
                                    deviceManager.disconnect();
                                }


                            }

                        } else if (postConsumeData.getErrorCode().equals("8")) {
                            AccountHelper.handleAccountError(appContext, adminPrefs, alertDialog, postConsumeData.getMessage());
                        } else {

                            // Any other code counts as a failed upload and goes to the retry
                            // counter.
                            retryUpload(accountType);

                        }
                    } catch (Exception e) {
                        Toast.makeText(appContext, R.string.json_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }


    /**
     * Every field is stored before the checks, so even a rejected device leaves its key, protocol
     * type and payer id in fields. The successful query also restarts the idle timer.
     */
    @Override
    public void chaxueNewshebeiOnback(boolean isSuccess, int statusCode, int rateState, int deviceId, int accountId, byte[] pKey, byte[] rKey, int deviceCounterA, int deviceCounterB, int quotaEnable, int maxValue, String protocolType) {
        if (isSuccess) {
            scheduleStopTimeout();
            this.deviceCounterA = deviceCounterA;
            this.deviceCounterB = deviceCounterB;
            payAccountId = accountId;
            randomBytes = rKey;

            this.protocolType = protocolType;

            // The device's deviceId must be non-zero and equal to the user's projectId; otherwise
            // the info-modified dialog ends the session.
            if (deviceId == 0) {
                showInfoModifiedDialog();
                return;
            }
            if (userInfo.projectId != deviceId) {
                showInfoModifiedDialog();
                return;
            }

            // Status 0 shows the idle layout, and auto-starts the trade when isBindAlready is set.
            // Statuses 2 and 5 offer to exit, with different texts; 3 shows progress and queries
            // the state. Any other value leaves the screen unchanged.
            switch (statusCode) {
                case 0: //空闲
                    showUsingState();
                    if (isBindAlready) postTradeEvent();
                    break;
                case 2:
                    showConfirmExit(getString(R.string.no_interrupt_tips));
                    break;
                // Busy for another account asks whether to interrupt. Busy for this user either
                // finishes a manual start or shows the bathing layout and fetches the order's
                // price.
                case 1: //忙碌
                    if (accountId != userInfo.accountId)
                        showInterruptDialog();
                    else {
                        if (isManualStart) {
                            stopManualStart();
                        } else {
                            showStartingState();
                            fetchOrderByMac();
                        }
                    }

                    break;
                case 3:
                    showProgress();
                    CommandSender.queryState(deviceManager, true);
                    break;

                case 5: //控制模式
                    showConfirmExit(getString(R.string.device_control_model_tips));
                    break;

                default:
                    break;
            }

        } else {
            // A failed query shows device_query_fail, and that dialog finishes the screen.
            showErrorDialog(getString(R.string.device_query_fail));
        }
    }

    @Override
    public void onClick(View view) {
        // A repeat tap on the same view within 2000 ms is dropped before any branch runs.
        if (OnClickUtils.isFastDoubleClick(view.getId(), 2000)){
            return;
        }
        if (view.getId() == R.id.bath_using_back_tv) {
            finish();
        } else if (view.getId() == R.id.bath_using_start_btn) {
            // The balance is compared in thousandths against unitPrice × 1000. With unitPrice 2.5
            // the limit is 2500, so a balance of 3000 opens the use dialog, while exactly 2500
            // falls to the payment dialog.
            if (userInfo.accountMoney + userInfo.accountGivenMoney > (1000 * unitPrice)) {
                showUseDeviceDialog();
            } else {
                showPaymentDialog();
            }
        } else if (view.getId() == R.id.bath_using_retry_layout) {
            connectDevice();
        } else if (view.getId() == R.id.bath_using_using_iv) {
            // Flags a manual start before reconnecting. The busy report that follows then runs
            // stopManualStart.
            isManualStart = true;
            connectDevice();
        } else if (view.getId() == R.id.bath_using_question_tv) {
            startActivity(new Intent(appContext, H5Activity.class));
        } else if (view.getId() == R.id.bath_using_recharge_btn) {
            // Recharge passes KlToZxlEvent(1, 0) to EventBus.f().q.
            KlToZxlEvent event = new KlToZxlEvent(1, 0);
            EventBus.f().q(event);
        } else if (view.getId() == R.id.bath_using_adv_iv) {
            // Builds KlAdsEvent(2, 3) from the ad data stored by onKlAdsEvent.
            KlAdsEvent event = new KlAdsEvent(2, 3, adsEvent.getAdsDic());
            EventBus.f().q(event);
        }
    }

    /**
     * 订阅事件
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onZxlToKlEvent(ZxlToKlEvent event) {

        LogUtils.d(event == null ? "" : event.toString());
        if (event != null) {
            // The order id becomes tradeNo for the downRate form. The request uses
            // deviceInfo.DevID and the random key from the last device query.
            tradeNo = event.getOrderId();
            if (!TextUtils.isEmpty(tradeNo)) {
                requestDownRate(deviceInfo.DevID, randomBytes);
            } else {
                showOrderEmptyDialog();
            }
        }
    }

    /**
     * 订阅事件
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKlAdsEvent(KlAdsEvent event) {

        LogUtils.d(event == null ? "" : event.toString());
        if (event != null) {
            // Keeps the last non-null ad event. The ad tap and both interstitial layouts read it.
            adsEvent = event;
        }
    }


    /**
     * 订阅事件
     *
     * @param event 事件
     */
    @Subscribe
    public void msgEvent(String event) {

        // This subscriber has no thread mode, so EventBus runs it on the posting thread, unlike
        // the two MAIN subscribers above.
        LogUtils.d(event == null ? "" : event);

        if (event == null) {
            return;
        }
        if (event.equals("BATH_BT_BIND")) {
            // BATH_BT_BIND releases Bluetooth but keeps the screen open. BATH_NET_BIND and
            // BATH_BLE_BIND finish it, and recharge_success refreshes the balance.
            cleanupResources();
        } else if (event.equals("BATH_NET_BIND") || event.equals("BATH_BLE_BIND")) {
            if (!isFinishing()) finish();
        } else if (event.equals("recharge_success")) {
            fetchUserInfo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.f().A(this);
        if (receiverRegistered) {
            unregisterReceiver(bluetoothReceiver);
            receiverRegistered = false;
        }
        // Clearing every message drops pending idle (5) and rate-timeout (20) messages, so neither
        // acts after destroy.
        handler.removeCallbacksAndMessages(null);
        if (deviceManager != null && deviceManager.getState() == 2) {
            deviceManager.disconnect();
        }
        // With alertDialog null, dialog methods called by late network or device callbacks return
        // early.
        alertDialog = null;
        if (hideControl != null) {
            hideControl.endHideTimer();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves deviceInfo so that onCreate can restore it before parseIntent runs.
        outState.putSerializable("KEY_DEVICE_INFO", deviceInfo);
    }


    /**
     * 显示进度条
     */
    private void showProgress() {
        // Shared by connect, rate and query steps; most dialogs and layout switches hide it again.
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏进度条
     */
    private void hideProgress() {
        progressBar.setVisibility(View.GONE);

    }

}
