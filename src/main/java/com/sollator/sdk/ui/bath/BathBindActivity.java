/*
 * Shows a bath device's location, the user's balance and a prepay hint, and when start is tapped
 * it queries the server for the device by MAC and opens a control screen. The device arrives as a
 * serializable extra, so initData must run before initView. initView builds the location label and
 * starts the prepay request. EventBus string events later reload the location from the stored
 * bound device. queryDeviceByMac takes the first device returned, checking Bluetooth permissions
 * first on Android 12 and above, and openDeviceActivity caches that device and routes to
 * BathNetActivity or BathBtActivity before finishing.
 */
package com.sollator.sdk.ui.bath;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import helper.AccountHelper;

import api.ApiUrls;

import app.sdk.SdkGlobals;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollator.sdk.R;
import com.sollator.sdk.base.BaseActivity;
import com.sollator.sdk.databean.DeviceInfo;
import com.sollator.sdk.response.DataResponse;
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

/**
 * 浴室绑定页
 */
public class BathBindActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These views are assigned in initView and read by the static helpers at the bottom, which the
     * anonymous network callbacks call.
     */
    public TextView titleTv;
    public TextView locationTv;
    public TextView moneyTv;
    public TextView preMoneyTv;
    /**
     * Stays null when the intent has no extras, and then both the location label and the start
     * button do nothing; bind events replace it.
     */
    public DeviceInfo deviceInfo;

    /**
     * 初始化数据
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing key also leaves deviceInfo null.
            deviceInfo = (DeviceInfo) bundle.getSerializable("KEY_DEVICE_INFO");
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        titleTv = (TextView) findViewById(R.id.bath_bind_title_tv);
        locationTv = (TextView) findViewById(R.id.bath_bind_location_tv);
        moneyTv = (TextView) findViewById(R.id.bath_bind_money_tv);
        preMoneyTv = (TextView) findViewById(R.id.bath_bind_pre_money_tv);

        findViewById(R.id.bath_bind_back_tv).setOnClickListener(this);
        findViewById(R.id.bath_bind_start_btn).setOnClickListener(this);
        findViewById(R.id.bath_bind_search_layout).setOnClickListener(this);
        findViewById(R.id.bath_bind_scan_layout).setOnClickListener(this);
        findViewById(R.id.bath_bind_question_tv).setOnClickListener(this);

        // Joins the non-empty name parts with "-", so LDName "A", LCName "3" and an empty FJName
        // give "A-3-".
        if (deviceInfo != null) {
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
            locationTv.setText(sb.toString());
            // Called only inside this null check because loadPrepayMoney reads
            // deviceInfo.Dsbtypeid.
            loadPrepayMoney();
        }

        // The balance shown is accountMoney plus accountGivenMoney, formatted by
        // AccountHelper.formatMoney; userInfo is inherited from BaseActivity.
        moneyTv.setText(String.format("当前账户余额：%s元", AccountHelper.formatMoney(userInfo.accountMoney + userInfo.accountGivenMoney)));
    }

    /**
     * 查设备
     */
    public void queryDeviceByMac(String mac) {
        showLoadingDialog();
        // Strips colons so "AA:BB:CC" is sent as "AABBCC" in macList.
        if (mac.contains(":")) {
            mac = mac.replaceAll(":", "");
        }
        HttpUrl.Builder builder = HttpUrl.parse(ApiUrls.getDeviceListUrl()).newBuilder();
        builder.addQueryParameter("macList", mac);
        builder.addQueryParameter("projectId", String.valueOf(userInfo.projectId));
        builder.addQueryParameter("loginCode", userInfo.loginCode);
        builder.addQueryParameter("phoneSystem", "android");
        builder.addQueryParameter("version", SdkGlobals.version);

        final Request request = new Request.Builder().url(builder.build()).get().build();
        final Call call = httpClient.newCall(request);
        // enqueue runs the request on an OkHttp worker thread, so the view work below is posted
        // back with runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure the loading dialog is closed and no message is shown.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissLoadingDialog();
                // The body is read on the worker thread, before posting, because it can only be
                // consumed once.
                final String a = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A body that is not JSON is ignored without any message.
                        if (GlobalTools.isJson(a)) {
                            PublicArrayData data = new Gson().fromJson(a, PublicArrayData.class);
                            // errorCode "0" means success; any other code shows data.message
                            // through showErrorToast.
                            if (data.errorCode.equals("0")) {
                                Type listType = new TypeToken<ArrayList<DeviceInfo>>() {
                                }.getType();
                                // data.data is parsed a second time with a TypeToken so Gson
                                // builds a typed ArrayList of DeviceInfo.
                                final List<DeviceInfo> list = new Gson().fromJson(data.data, listType);
                                // Only the first device is used; an empty or null list does
                                // nothing.
                                if (list != null && list.size() > 0) {
                                    // From Android 12 (S), BLUETOOTH_SCAN and BLUETOOTH_CONNECT
                                    // are runtime permissions, so they are requested before the
                                    // device screen opens; older versions open it directly.
                                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                        PermissionUtils.checkAndRequestMorePermissions(getContextForPermission(BathBindActivity.this),
                                                new String[]{Manifest.permission.BLUETOOTH_SCAN,
                                                        Manifest.permission.BLUETOOTH_CONNECT},
                                                new PermissionUtils.PermissionRequestCallBack() {
                                                    @Override
                                                    public void onPermissionGranted(List<String> permission, boolean isContainNeverAskAgain) {
                                                        if (isContainNeverAskAgain) {
                                                            forwardToDevice(BathBindActivity.this, list.get(0));
                                                        } else {
                                                            showToastMessage(BathBindActivity.this, "蓝牙权限");
                                                        }
                                                    }

                                                    @Override
                                                    public void onHasPermission() {
                                                        // Both permissions are already held, so the device
                                                        // screen opens at once.
                                                        forwardToDevice(BathBindActivity.this, list.get(0));
                                                    }

                                                    @Override
                                                    public void onPermissionDenied(List<String> permission, boolean isContainNeverAskAgain) {
                                                        // On denial the permission dialog is shown with the
                                                        // "蓝牙权限" label, and the device screen is not opened.
                                                        showBluetoothPermissionToast(BathBindActivity.this, "蓝牙权限");
                                                    }
                                                });
                                    } else {
                                        forwardToDevice(BathBindActivity.this, list.get(0));
                                    }

                                }
                            } else {
                                showErrorToast(BathBindActivity.this, data.message);
                            }

                        }
                    }
                });

            }
        });
    }

    /**
     * 预缴费
     */
    public final void loadPrepayMoney() {

        // Asks the server for the prepay amount of this device's main type. The result only
        // changes preMoneyTv.
        HttpUrl.Builder builder = HttpUrl.parse(AccountHelper.baseUrl + "order/perMoney").newBuilder();
        builder.addQueryParameter("mainTypeId", String.valueOf(deviceInfo.Dsbtypeid));
        builder.addQueryParameter("projectId", String.valueOf(userInfo.projectId));
        builder.addQueryParameter("loginCode", userInfo.loginCode);
        builder.addQueryParameter("phoneSystem", "android");
        builder.addQueryParameter("version", SdkGlobals.version);

        Request request = new Request.Builder().url(builder.build()).get().build();
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                final String a = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (GlobalTools.isJson(a)) {
                            try {
                                DataResponse response = new Gson().fromJson(a, DataResponse.class);
                                // A null response or an errorCode other than "0" leaves preMoneyTv
                                // unchanged, and so does null data.
                                if (response != null && response.getErrorCode().equals("0")) {
                                    if (response.getData() != null) {
                                        // The data value is inserted as-is, so data "5" shows
                                        // "温馨提示：此服务需预缴金额5元".
                                        getPreMoneyView(BathBindActivity.this)
                                                .setText(String.format(
                                                        "温馨提示：此服务需预缴金额%s元",
                                                        response.getData()));
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception thrown while parsing shows the json_error toast.
                                Toast.makeText(getContextForToast(BathBindActivity.this), R.string.json_error, Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                });

            }

            // A network failure leaves the prepay hint with its layout text.
            @Override
            public void onFailure(Call call, IOException e) {

            }
        });

    }

    /**
     * 设备跳转
     */
    public final void openDeviceActivity(DeviceInfo newDevice) {
        // Copies isBle and realMac from the device on screen onto the server's record, so those
        // two values survive into the cache and the next screen.
        newDevice.isBle = deviceInfo.isBle;
        newDevice.realMac = deviceInfo.realMac;
        DeviceInfoManager.updateCacheDeviceInfo(appContext, newDevice);
        Intent intent = new Intent();
        // Goes to BathNetActivity when the new device's devTypeStatus is 4, the current device's
        // is 7, or the new one is 5 with isOnline 1. Otherwise it goes to BathBtActivity with
        // IS_BIND_ALREADY true; for example, status 5 with isOnline 0 takes the Bluetooth path.
        if (newDevice.devTypeStatus == 4 ||
                deviceInfo.devTypeStatus == 7 ||
                (newDevice.devTypeStatus == 5 && newDevice.isOnline == 1)) {
            intent.setClass(appContext, BathNetActivity.class);
        } else {
            intent.setClass(appContext, BathBtActivity.class);
            intent.putExtra("IS_BIND_ALREADY", true);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_DEVICE_INFO", newDevice);
        intent.putExtras(bundle);
        startActivity(intent);
        // Finishing removes this page, so going back from the device screen does not return here.
        finish();
    }

    /**
     * No threadMode is given, so EventBus delivers on the posting thread.
     */
    @Subscribe
    public void eventMsg(String msg) {

        // Only the three bind messages are handled and other strings are ignored. The device is
        // reloaded from adminPrefs, and the prepay hint is not refreshed.
        if (msg.equals("BATH_BT_BIND") || msg.equals("BATH_BLE_BIND") || msg.equals("BATH_NET_BIND")) {
            deviceInfo = DeviceInfoManager.getBindBatheDeviceInfo(adminPrefs);
            if (deviceInfo != null) {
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
                locationTv.setText(sb.toString());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bath_bind_back_tv) {
            finish();
        } else if (v.getId() == R.id.bath_bind_start_btn) {
            // Taps within 2000 ms of the last one, keyed by the button id, are ignored.
            if (deviceInfo != null && !OnClickUtils.isFastDoubleClick(R.id.bath_bind_start_btn, 2000L)) {
                queryDeviceByMac(deviceInfo.devMac);
            }
        } else if (v.getId() == R.id.bath_bind_search_layout) {
            Intent intent = new Intent(appContext, SearchDeviceActivity.class);
            // Search and scan both receive capture_type 4.
            intent.putExtra("capture_type", 4);
            startActivity(intent);
        } else if (v.getId() == R.id.bath_bind_scan_layout) {
            Intent intent = new Intent(appContext, CaptureActivity.class);
            intent.putExtra("capture_type", 4);
            startActivity(intent);
        } else if (v.getId() == R.id.bath_bind_question_tv) {
            Intent intent = new Intent(appContext, H5Activity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bath_bind);
        StatusBarUtil2.setStatusColor(this, false, true, R.color.color_598fff);
        // Registration here is paired with unregister in onDestroy, so no events arrive after the
        // activity is destroyed.
        EventBus.getDefault().register(this);
        initData();
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The static helpers take the activity and forward to its instance members or return its
     * fields, for use from the anonymous callbacks above.
     */
    public static void showToastMessage(BathBindActivity bathBindActivity, String 蓝牙权限) {
        bathBindActivity.showPermissionDialog(蓝牙权限);
    }

    public static void showErrorToast(BathBindActivity bathBindActivity, String message) {

        bathBindActivity.showMessage(message);
    }

    public static TextView getPreMoneyView(BathBindActivity bathBindActivity) {
        return bathBindActivity.preMoneyTv;
    }

    /**
     * Both context getters return the application context from BaseActivity, not the activity.
     */
    public static Context getContextForToast(BathBindActivity bathBindActivity) {
        return bathBindActivity.appContext;
    }

    public static Context getContextForPermission(BathBindActivity bathBindActivity) {
        return bathBindActivity.appContext;
    }

    public static void forwardToDevice(BathBindActivity bathBindActivity, DeviceInfo deviceInfo) {
        bathBindActivity.openDeviceActivity(deviceInfo);
    }

    public static void showBluetoothPermissionToast(BathBindActivity bathBindActivity, String string) {
        bathBindActivity.showPermissionDialog(string);
    }
}
