/*
 * Starts binding a blower device. The screen reads a DeviceInfo from the launching intent, then
 * shows its location path and the user's balance. On the start button it queries the device-list
 * endpoint by MAC and hands the first returned record to either the network or the Bluetooth bind
 * screen, checking Bluetooth permissions first on Android 12 and later. It also listens on
 * EventBus for bind messages to refresh the location text. onCreate must call initData before
 * initView, because initView reads deviceInfo.
 */
package com.sollator.sdk.ui.blower;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import api.ApiUrls;

import helper.AccountHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollator.sdk.R;
import com.sollator.sdk.base.BaseActivity;
import com.sollator.sdk.databean.DeviceInfo;
import com.sollator.sdk.response.PublicArrayData;
import com.sollator.sdk.ui.H5Activity;
import com.sollator.sdk.ui.search.CaptureActivity;
import com.sollator.sdk.ui.search.SearchDeviceActivity;
import com.sollator.sdk.utils.DeviceInfoManager;
import com.sollator.sdk.utils.GlobalTools;
import com.sollator.sdk.utils.OnClickUtils;
import com.sollator.sdk.utils.PermissionUtils;
import com.sollator.sdk.utils.StatusBarUtil2;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.sdk.SdkGlobals;

/**
 * 吹风机绑定页面，支持多种联网方式
 */
public class BlowerBindActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The record passed in under "KEY_DEVICE_INFO"; it stays null when the intent has no extras.
     * Its isBle and realMac are copied into the queried record before routing.
     */
    public DeviceInfo deviceInfo;

    public TextView titleTv;

    public TextView moneyTv;

    public TextView locationTv;

    /**
     * Takes the server record and keeps this screen's isBle and realMac values on it. It caches
     * the record, opens the matching bind screen, and finishes so that Back does not return here.
     */
    private void openBindPage(DeviceInfo deviceInfo) {
        deviceInfo.isBle = this.deviceInfo.isBle;
        deviceInfo.realMac = this.deviceInfo.realMac;

        DeviceInfoManager.updateCacheDeviceInfo(appContext, deviceInfo);

        Intent intent = new Intent();
        // 联网设备进入网络页面，其余进入蓝牙页面
        if (deviceInfo.devTypeStatus == 4 || deviceInfo.devTypeStatus == 7 || (deviceInfo.isOnline == 1 && deviceInfo.devTypeStatus == 5)) {
            intent.setClass(appContext, BlowerNetActivity.class);
        } else {
            intent.setClass(appContext, BlowerBtActivity.class);
            // This flag is only sent on the Bluetooth path.
            intent.putExtra("IS_BIND_ALREADY", true);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_DEVICE_INFO", deviceInfo);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    private void initData() {
        if (getIntent().getExtras() != null) {
            // getSerializable yields null if the key is absent, so deviceInfo can still be null
            // after this.
            deviceInfo = (DeviceInfo) getIntent().getExtras().getSerializable("KEY_DEVICE_INFO");
        }
    }

    private void initView() {
        titleTv = findViewById(R.id.blower_bind_title_tv);
        locationTv = findViewById(R.id.blower_bind_location_tv);
        moneyTv = findViewById(R.id.blower_bind_money_tv);

        findViewById(R.id.blower_bind_back_tv).setOnClickListener(this);
        findViewById(R.id.blower_bind_start_btn).setOnClickListener(this);
        findViewById(R.id.blower_bind_search_layout).setOnClickListener(this);
        findViewById(R.id.blower_bind_scan_layout).setOnClickListener(this);
        findViewById(R.id.blower_bind_question_tv).setOnClickListener(this);

        // Joins LDName, LCName and FJName with "-" and skips empty parts. For example, "A", "" and
        // "101" give "A-101", while "A", "3" and "" give "A-3-" with a trailing dash.
        if (deviceInfo != null) {
            StringBuilder stringBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(deviceInfo.LDName)) {
                stringBuilder.append(deviceInfo.LDName);
                stringBuilder.append("-");
            }
            if (!TextUtils.isEmpty(deviceInfo.LCName)) {
                stringBuilder.append(deviceInfo.LCName);
                stringBuilder.append("-");
            }
            if (!TextUtils.isEmpty(deviceInfo.FJName)) {
                stringBuilder.append(deviceInfo.FJName);
            }
            locationTv.setText(stringBuilder.toString());
        }

        // The displayed balance is accountMoney plus accountGivenMoney, read from the base class's
        // userInfo, formatted by AccountHelper.
        moneyTv.setText(String.format("当前账户余额：%s元", AccountHelper.formatMoney(userInfo.accountMoney + userInfo.accountGivenMoney)));
    }

    /**
     * 通过mac查询设备信息
     *
     * @param mac 设备mac
     */
    public void queryDeviceByMac(String mac) {
        // The loading dialog opened here is dismissed in both the failure and the response
        // callback.
        showLoadingDialog();
        // Colons are stripped, so "AA:BB:CC" is sent as macList "AABBCC".
        if (mac.contains(":")) {
            mac = mac.replaceAll(":", "");
        }
        HttpUrl.Builder builder = HttpUrl.parse(ApiUrls.getDeviceListUrl()).newBuilder();
        builder.addQueryParameter("macList", mac);
        builder.addQueryParameter("projectId", String.valueOf(userInfo.projectId));
        builder.addQueryParameter("loginCode", userInfo.loginCode);
        builder.addQueryParameter("phoneSystem", "android");
        builder.addQueryParameter("version", SdkGlobals.version);
        Request request = new Request.Builder()
                .url(builder.build())
                .get()
                .build();
        // The call is asynchronous and its callbacks run off the main thread, which is why view
        // work is posted with runOnUiThread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure only the dialog is closed; no message is shown.
                runOnUiThread(BlowerBindActivity.this::dismissLoadingDialog);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissLoadingDialog();
                // The body is read on the callback thread before switching threads, and it can be
                // read only once.
                final String responseBody = response.body().string();
                runOnUiThread(() -> {
                    // A body that is not JSON is dropped with no feedback.
                    if (GlobalTools.isJson(responseBody)) {
                        PublicArrayData publicArrayData = new Gson().fromJson(responseBody, PublicArrayData.class);
                        // Error code "0" means success; any other code shows the server's message.
                        if (publicArrayData.errorCode.equals("0")) {
                            Type type = new TypeToken<ArrayList<DeviceInfo>>() {
                            }.getType();
                            // data is parsed as a list of DeviceInfo, but only the first element
                            // is used, and an empty or null list does nothing.
                            List<DeviceInfo> list = new Gson().fromJson(publicArrayData.data, type);
                            if (list != null && list.size() > 0) {
                                // From Android 12 on, BLUETOOTH_SCAN and BLUETOOTH_CONNECT are
                                // runtime permissions, so they are checked before opening a bind
                                // screen; older versions open the screen directly.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    String[] permissions = {
                                            Manifest.permission.BLUETOOTH_SCAN,
                                            Manifest.permission.BLUETOOTH_CONNECT
                                    };
                                    PermissionUtils.checkAndRequestMorePermissions(getActivityContext(BlowerBindActivity.this), permissions, new PermissionUtils.PermissionRequestCallBack() {
                                        @Override
                                        public void onHasPermission() {
                                            // Reached when both permissions were already held.
                                            openBindPageFor(BlowerBindActivity.this, list.get(0));
                                        }

                                        @Override
                                        public void onPermissionGranted(List<String> permissions, boolean hasAllPermission) {
                                            // A partial grant is treated like a refusal, and no
                                            // bind screen opens.
                                            if (hasAllPermission) {
                                                openBindPageFor(BlowerBindActivity.this, list.get(0));
                                            } else {
                                                notifyPermissionRefused(BlowerBindActivity.this, "蓝牙权限");
                                            }
                                        }

                                        @Override
                                        public void onPermissionDenied(List<String> permissions, boolean hasPermission) {
                                            notifyPermissionDenied(BlowerBindActivity.this, "蓝牙权限");
                                        }
                                    });
                                } else {
                                    openBindPageFor(BlowerBindActivity.this, list.get(0));
                                }
                            }
                        } else {
                            notifyServerError(BlowerBindActivity.this, publicArrayData.message);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.blower_bind_back_tv) {
            finish();
        } else if (view.getId() == R.id.blower_bind_start_btn) {
            // OnClickUtils is given a 2000 ms window to filter repeated taps, so rapid taps do not
            // launch several queries. The query uses devMac, so deviceInfo must have been set by
            // initData.
            if (!OnClickUtils.isFastDoubleClick(R.id.bath_bind_start_btn, 2000L)) {
                queryDeviceByMac(deviceInfo.devMac);
            }
        } else if (view.getId() == R.id.blower_bind_search_layout) {
            Intent intent = new Intent(appContext, SearchDeviceActivity.class);
            // The search and scan screens both receive the same capture_type of 7.
            intent.putExtra("capture_type", 7);
            startActivity(intent);
        } else if (view.getId() == R.id.blower_bind_scan_layout) {
            Intent intent = new Intent(appContext, CaptureActivity.class);
            intent.putExtra("capture_type", 7);
            startActivity(intent);
        } else if (view.getId() == R.id.blower_bind_question_tv) {
            startActivity(new Intent(appContext, H5Activity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blower_bind);
        StatusBarUtil2.setStatusColor(this, false, true, R.color.color_95d041);
        // Registration here is paired with unregistration in onDestroy. Without it, EventBus would
        // keep the destroyed activity subscribed.
        EventBus.getDefault().register(this);

        initData();
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMsg(String msg) {
        // Only these three bind messages cause a refresh; any other string is ignored. The text is
        // rebuilt from deviceInfo in the same way as initView, using the record this screen was
        // opened with.
        if (msg.equals("BLOWER_BT_NEW_BIND") || msg.equals("BLOWER_BLE_NEW_BIND") || msg.equals("BLOWER_NET_BIND")) {
            if (deviceInfo != null) {
                StringBuilder stringBuilder = new StringBuilder();
                if (!TextUtils.isEmpty(deviceInfo.LDName)) {
                    stringBuilder.append(deviceInfo.LDName);
                    stringBuilder.append("-");
                }
                if (!TextUtils.isEmpty(deviceInfo.LCName)) {
                    stringBuilder.append(deviceInfo.LCName);
                    stringBuilder.append("-");
                }
                if (!TextUtils.isEmpty(deviceInfo.FJName)) {
                    stringBuilder.append(deviceInfo.FJName);
                }
                locationTv.setText(stringBuilder.toString());
            }
        }
    }

    /**
     * 权限被拒绝，弹窗提示
     */
    public static void notifyPermissionDenied(BlowerBindActivity activity, String permissions) {
        // Denial and partial refusal both show the same permission dialog, labelled with the given
        // name.
        activity.showPermissionDialog(permissions);
    }

    /**
     * 权限未全部授予，弹窗提示
     */
    public static void notifyPermissionRefused(BlowerBindActivity activity, String permissions) {
        activity.showPermissionDialog(permissions);
    }

    /**
     * 后台接口异常
     *
     * @param errorMsg 错误信息
     */
    public static void notifyServerError(BlowerBindActivity activity, String errorMsg) {
        // Shows the server's message as given, even when it is empty.
        activity.showMessage(errorMsg);
    }

    public static Context getActivityContext(BlowerBindActivity activity) {
        // Returns the base class's appContext field rather than the activity itself, and that
        // context is what PermissionUtils receives.
        return activity.appContext;
    }

    public static void openBindPageFor(BlowerBindActivity activity, DeviceInfo dev) {
        // Lets the response and permission callbacks reach the private openBindPage through a
        // given activity.
        activity.openBindPage(dev);
    }
}
