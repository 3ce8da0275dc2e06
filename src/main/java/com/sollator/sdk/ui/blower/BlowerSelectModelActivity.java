/*
 * Lets the user pick a blower mode for a device passed in through the intent, then checks the
 * combined account balance against the mode's price and either asks to confirm use or offers a
 * recharge. onCreate reads the stored user record and the device, builds the views and requests
 * the mode list over HTTP to fill the grid. Tapping an item marks the selection in the adapter,
 * and the button turns it into selectedModel. A ZxlToKlEvent carrying an order id then opens the
 * network or Bluetooth blower screen. A "recharge_success" string message refreshes the stored
 * user record, so later balance checks use the new amounts.
 */
package com.sollator.sdk.ui.blower;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Toast;

import helper.AccountHelper;
import dialog.ConfirmDialogBuilder;
import app.sdk.SdkGlobals;
import adapter.BlowerModelAdapter;

import com.google.gson.Gson;
import com.sollator.sdk.R;
import com.sollator.sdk.base.BaseActivity;
import com.sollator.sdk.databean.BlowerModelInfo;
import com.sollator.sdk.databean.DeviceInfo;
import com.sollator.sdk.databean.KlToZxlEvent;
import com.sollator.sdk.databean.KlToZxlTradeEvent;
import com.sollator.sdk.databean.UserInfo;
import com.sollator.sdk.databean.ZxlToKlEvent;
import com.sollator.sdk.response.BlowerModelResult;
import com.sollator.sdk.response.PublicGetData;
import com.sollator.sdk.utils.GlobalTools;
import com.sollator.sdk.utils.LogUtils;
import com.sollator.sdk.utils.StatusBarUtil2;
import com.sollator.sdk.widget.Effectstype;
import com.sollator.sdk.widget.MyGridView2;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 进入吹风机之前 选择模式
 */
public class BlowerSelectModelActivity extends BaseActivity implements View.OnClickListener {

    public ScrollView scrollView; // 模式选择总界面
    public MyGridView2 gridView; // 用于显示吹风模式和每个模式的价格
    public Button backButton;// 确认按钮  选择某一个吹风模式后可用


    /**
     * Read from the "KEY_DEVICE_INFO" extra; its devTypeStatus and isOnline decide which blower
     * screen opens.
     */
    public DeviceInfo deviceInfo;// 选择的设备
    /**
     * Set only when the mode request succeeds; onClick indexes it with the adapter's selected
     * position.
     */
    public List<BlowerModelInfo> modelList;// 该设备对应的吹风模式列表
    public BlowerModelAdapter modelAdapter; // 展示吹风模式的适配器
    /**
     * Reloaded from the "adminInfo" preferences after a successful refresh, so it can change while
     * the screen is open.
     */
    public UserInfo userInfo3; // 用户登录信息
    /**
     * Set when the button is pressed, then read by both dialogs and by openBlowerDevice.
     */
    public BlowerModelInfo selectedModel; // 用户所选的吹风模式信息
    /**
     * Holds the last non-null event so openBlowerDevice can read its order id.
     */
    public ZxlToKlEvent zxlEvent; //订单信息

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blower_select_model);
        StatusBarUtil2.setStatusColor(this, false, true, R.color.white);
        EventBus.f().v(this);
        // initData must come first, because initView ends in loadBlowerModels, which reads
        // deviceInfo, userInfo3 and modelAdapter.
        initData();
        initView();
    }


    // 读取本地存储的用户信息和从上个Activity传过来的指定设备信息
    private void initData() {
        adminPrefs = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        userInfo3 = AccountHelper.readUserInfo(adminPrefs);
        // If the extra is absent, deviceInfo is null and loadBlowerModels shows a toast instead of
        // sending a request.
        deviceInfo = (DeviceInfo) getIntent().getExtras().getSerializable("KEY_DEVICE_INFO");
        // The adapter starts without data; it gets the mode list and is attached to the grid only
        // after a successful response.
        modelAdapter = new BlowerModelAdapter(BlowerSelectModelActivity.this);
    }

    //初始化界面UI
    private void initView() {
        scrollView = (ScrollView) this.findViewById(R.id.blower_select_model_scrollview); //设置滑动控件
        gridView = (MyGridView2) this.findViewById(R.id.blower_select_model_gridview);//用gridview显示吹风模式列表
        backButton = (Button) this.findViewById(R.id.blower_bill_back_btn);
        this.findViewById(R.id.blower_select_model_back).setOnClickListener(this);// 返回上个界面
        this.findViewById(R.id.blower_bill_back_btn).setOnClickListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//为每一个模式项设置点击响应
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Once any item is tapped the button stays enabled; nothing here disables it
                // again.
                backButton.setEnabled(true); // 选中结束 变为可用
                // The selection lives in the adapter, and onClick reads it back; the refresh
                // redraws the grid so the chosen item shows.
                modelAdapter.setSelectedPosition(position);
                modelAdapter.notifyDataSetChanged();
            }
        });
        loadBlowerModels();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.blower_select_model_back) {
            finish();
        } else if (v.getId() == R.id.blower_bill_back_btn) {
            // A position of -1 means no mode has been tapped yet, so the press does nothing.
            if (modelAdapter.getSelectedPosition() == -1) {
                return;
            }

            selectedModel = modelList.get(modelAdapter.getSelectedPosition());
            // Both balances are added before the comparison, e.g. 1500 + 1000 = 2500 against a
            // price of 2500 opens the confirm dialog, while a price of 2600 opens the recharge
            // dialog.
            if (userInfo3.accountMoney + userInfo3.accountGivenMoney >= selectedModel.getMoney()) {
                //弹出对话框 进行确认
                showConsumeConfirmDialog();
            } else {
                //显示充值对话框
                showInsufficientBalanceDialog();
            }
        }
    }

    /**
     * 弹出确认对话框，显示设备、吹风模式、单价和时间
     */
    private void showConsumeConfirmDialog() {
        // The price is divided by 1000 and shown with two decimals, e.g. 2500 becomes "2.50".
        String priceString = new DecimalFormat("0.00")
                .format((float) selectedModel.getMoney() / 1000.0);
        // getTimes() is a string parsed as an int and divided by 60 with truncation, e.g. "330"
        // gives 5; a non-numeric string makes parseInt throw NumberFormatException.
        int minutes = Integer.parseInt(selectedModel.getTimes()) / 60;
        String devNameString = deviceInfo.DevName;
        String modelString = selectedModel.getTypeName();
        ConfirmDialogBuilder confirmDialogBuilder = new ConfirmDialogBuilder(BlowerSelectModelActivity.this)
                .create().setTitle("确定")
                .setMessage("设备连接：" + devNameString + "\n" + "吹风模式：" + modelString
                        + "\n" + "单价：" + priceString + "元\n" + "时间：" + minutes
                        + "分钟")
                .setPositiveButton("使用设备", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming does not open the device here; the screen waits for a
                        // ZxlToKlEvent in onZxlToKlEvent.
                        KlToZxlTradeEvent event = new KlToZxlTradeEvent(7);
                        EventBus.f().t(event);
                    }
                });
        // Cancel adds no action of its own, and the selection is kept for another try.
        confirmDialogBuilder.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        confirmDialogBuilder.show();
    }

    /**
     * 余额不足  提示充值对话框弹出
     */
    private void showInsufficientBalanceDialog() {
        Object[] args = new Object[2];
        DecimalFormat format = new DecimalFormat("0.00");
        // The two values fill the two %s in the message in order: price first, then the summed
        // balance, both scaled by 1000 as in the confirm dialog.
        args[0] = format.format((float) selectedModel.getMoney() / 1000.0);
        args[1] = format.format((float) (userInfo3.accountMoney + userInfo3.accountGivenMoney) / 1000.0);
        ConfirmDialogBuilder confirmDialogBuilder = new ConfirmDialogBuilder(BlowerSelectModelActivity.this)
                .create().setTitle("确定")
                .setMessage(String.format("消费金额:￥%s元\n账户余额:￥%s元", args))
                .setSubMessage("当前余额不足，请充值！")
                .setPositiveButton("立即充值", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After the recharge, a "recharge_success" string reaching msgEvent
                        // refreshes userInfo3.
                        KlToZxlEvent zxlEvent1 = new KlToZxlEvent(0, 7);//跳转到充值
                        EventBus.f().q(zxlEvent1);
                    }
                });
        confirmDialogBuilder.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        confirmDialogBuilder.show();
    }

    /**
     * 网络获取吹风机的模式
     */
    public final void loadBlowerModels() {
        // Without a device there is nothing to query, so the request and the loading dialog are
        // both skipped.
        if (deviceInfo == null) {
            showToast("设备信息:NULL");
            return;
        }
        // The loading dialog is dismissed in both the failure and the response callback.
        secondaryDialog = GlobalTools.getInstance()
                .showDailog(BlowerSelectModelActivity.this, "加载..");

        // The mode list depends on the project, the device's DevTypeID and the user's phone and
        // loginCode.
        HttpUrl.Builder builder = HttpUrl.parse(AccountHelper.baseUrl+"order/mode").newBuilder();
        builder.addQueryParameter("projectId", String.valueOf(userInfo3.projectId));
        builder.addQueryParameter("smallTypeId", String.valueOf(deviceInfo.DevTypeID));
        builder.addQueryParameter("telPhone", String.valueOf(userInfo3.telPhone));
        builder.addQueryParameter("loginCode", userInfo3.loginCode);
        builder.addQueryParameter("phoneSystem", "android");
        builder.addQueryParameter("version", SdkGlobals.version);
        Request request = new Request.Builder().url(builder.build()).get().build();
        // OkHttp runs these callbacks off the main thread, so every view change is wrapped in
        // runOnUiThread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                BlowerSelectModelActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (secondaryDialog != null) {
                            secondaryDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // The body is read here on the background thread, since string() does the I/O and
                // can be read only once.
                final String body = response.body().string();
                BlowerSelectModelActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (secondaryDialog != null) {
                            secondaryDialog.dismiss();
                        }
                        // Any non-200 status only closes the dialog.
                        if (response.code() == 200) {
                            BlowerModelResult result = new Gson().fromJson(body, BlowerModelResult.class);
                            if (result != null) {
                                // An errorCode of "0" marks success; any other code shows the
                                // server's message.
                                if (result.getErrorCode().equals("0")) {
                                    modelList = result.getData();

                                    // An empty or null list leaves the grid without an adapter and
                                    // only shows a toast.
                                    if (modelList != null && modelList.size() > 0) {
                                        scrollView.setVisibility(View.VISIBLE); //可见
                                        modelAdapter.setData(modelList);
                                        gridView.setAdapter(modelAdapter);
                                    } else {
                                        showToast("洗衣模式未设置!");
                                    }
                                } else {
                                    showToast(result.getMessage());
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.f().A(this);
    }


    /**
     * ThreadMode.MAIN delivers the event on the UI thread, so dialogs and startActivity can be
     * called directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)// 交易结果成功失败 显示跳转界面
    public void onZxlToKlEvent(ZxlToKlEvent event) {
        LogUtils.d(event == null ? "" : event.toString());
        if (event == null) {
            return;
        }

        zxlEvent = event;
        // A null or empty order id shows the retry dialog instead of opening the device.
        if (!TextUtils.isEmpty(event.getOrderId())) {
            //跳转界面
            openBlowerDevice();
        } else {
            showOrderErrorDialog();
        }

    }

    /**
     * 开始打开连接吹风机
     */
    public final void openBlowerDevice() {
        Bundle bundle = new Bundle();
        // The next screen gets the mode under "model_chose" and the order id under "TRADE_NO", or
        // an empty string if no event arrived.
        bundle.putSerializable("model_chose", selectedModel);
        bundle.putString("TRADE_NO", zxlEvent != null ? zxlEvent.getOrderId() : "");
        Intent intent = new Intent();
        // 根据设备当前状态、类型来判断使用 蓝牙还是 网络 连接 吹风机
        if (deviceInfo.devTypeStatus == 4 || deviceInfo.devTypeStatus == 7
                || (deviceInfo.devTypeStatus == 5 && deviceInfo.isOnline == 1)) {
            bundle.putSerializable("KEY_DEVICE_INFO", deviceInfo);
            intent.setClass(appContext, BlowerNetActivity.class);
        } else {
            intent.setClass(appContext, BlowerBtActivity.class);
        }
        intent.putExtras(bundle);
        startActivity(intent);
        // finish removes this screen, so going back from the blower screen skips mode selection.
        finish();
    }

    // 订单号为空时提示重试
    private void showOrderErrorDialog() {
        // If alertDialog is null, no dialog is shown and the failed order is dropped silently.
        if (alertDialog == null) {
            return;
        }

        alertDialog
                .withTitle(getString(R.string.tips))
                .withMessage("订单号为空，请重试")
                .withEffect(Effectstype.Fadein).withCancelable(false)
                .withFirstButtonText(getString(R.string.cancel))
                .withFirstButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                }).withSecondButtonText("重试")
                .withSecondButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // Retry sends the same trade event as the confirm button, so a new
                        // ZxlToKlEvent reaches onZxlToKlEvent again.
                        KlToZxlTradeEvent event = new KlToZxlTradeEvent(7);
                        EventBus.f().t(event);

                    }
                }).show();
    }

    /**
     * With no thread mode set, EventBus calls this on the poster's thread. Only "recharge_success"
     * does anything, and any other string is logged and ignored.
     */
    @Subscribe
    public void msgEvent(String msg) {
        LogUtils.d(msg == null ? "" : msg);
        if (msg == null) {
            return;
        }
        if (msg.equals("recharge_success")) {
            refreshUserInfo();
        }
    }

    //刷新用户信息
    private void refreshUserInfo() {
        // When no network is available, the refresh is skipped and userInfo3 keeps the old
        // balances.
        if (AccountHelper.isNetworkAvailable(appContext)) {
            HttpUrl.Builder httpBuilder = HttpUrl.parse(AccountHelper.baseUrl+"user/info").newBuilder();
            httpBuilder.addQueryParameter("projectId", String.valueOf(userInfo3.projectId));
            httpBuilder.addQueryParameter("telPhone", String.valueOf(userInfo3.telPhone));
            httpBuilder.addQueryParameter("loginCode", userInfo3.loginCode);
            httpBuilder.addQueryParameter("phoneSystem", "android");
            httpBuilder.addQueryParameter("version", SdkGlobals.version);
            Request request = new Request.Builder().url(httpBuilder.build()).get().build();
            httpClient.newCall(request).enqueue(new Callback() {
                // A failed request is ignored, so the balance used by onClick stays stale until
                // the next refresh.
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    final String body = response.body().string();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A body that is not JSON is dropped without any message.
                            if (GlobalTools.isJson(body)) {
                                try {
                                    PublicGetData publicGetData = new Gson().fromJson(body,
                                            PublicGetData.class);
                                    if (publicGetData.errorCode.equals("0")) {
                                        UserInfo userInfo2 = new Gson().fromJson(publicGetData.data,
                                                UserInfo.class);

                                        if (userInfo2 != null) {
                                            // The current loginCode is written over whatever the
                                            // reply held, so later requests keep using the same
                                            // code.
                                            userInfo2.loginCode = userInfo3.loginCode;
                                            SharedPreferences.Editor editor = adminPrefs.edit();
                                            editor.putString("user_phone_num", ""
                                                    + userInfo2.telPhone);
                                            editor.putString("user_info",
                                                    new Gson().toJson(userInfo2));
                                            editor.putInt("is_user",
                                                    userInfo2.GroupID);
                                            editor.apply();
                                            // userInfo3 is read back from the preferences just
                                            // written, so it matches the stored record that the
                                            // next balance check uses.
                                            userInfo3 = AccountHelper.readUserInfo(adminPrefs);
                                            EventBus.f().t("money_change");
                                        }
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(appContext,
                                            R.string.json_error,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                    });
                }
            });
        }
    }
}
