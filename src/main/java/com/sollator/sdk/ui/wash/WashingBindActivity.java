/*
 * Drives the washing bind page for the DeviceInfo passed in "KEY_DEVICE_INFO". It shows the device
 * location and account balance, and offers search, scan and a question link that opens H5Activity.
 * The start button sends the device MAC to the device-list API. When at least one device comes
 * back, openBindScreen caches the first one and opens either WashingNetActivity or
 * WashingBtActivity; on Android 12 and newer it first checks the Bluetooth scan and connect
 * permissions. The location text is rebuilt when a WASH_BT_BIND, WASH_BLE_BIND or WASH_NET_BIND
 * string event arrives.
 */
package com.sollator.sdk.ui.wash;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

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

import api.ApiUrls;
import app.sdk.SdkGlobals;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WashingBindActivity extends BaseActivity implements View.OnClickListener{
    public TextView titleText, locationText, moneyText;

    public DeviceInfo deviceInfo;

    /**
     * 0/1 flag sent by requestDevicesByMac. initView sets it from DeviceInfoManager; it stays 0
     * when no device was passed.
     */
    public int haierFlag;

    private void initData(){
        // The extra is optional: without extras deviceInfo stays null, and both the start button
        // and the location text then do nothing.
        if (getIntent().getExtras() != null){
            deviceInfo = (DeviceInfo) getIntent().getExtras().getSerializable("KEY_DEVICE_INFO");
        }
    }

    private void initView(){
        titleText = findViewById(R.id.wash_bind_title_tv);
        locationText = findViewById(R.id.wash_bind_location_tv);
        moneyText = findViewById(R.id.wash_bind_money_tv);

        findViewById(R.id.wash_bind_back_tv).setOnClickListener(this);
        findViewById(R.id.wash_bind_start_btn).setOnClickListener(this);
        findViewById(R.id.wash_bind_search_layout).setOnClickListener(this);
        findViewById(R.id.wash_bind_scan_layout).setOnClickListener(this);
        findViewById(R.id.wash_bind_question_tv).setOnClickListener(this);

        if (deviceInfo != null){
            haierFlag = DeviceInfoManager.isHaierDevice(deviceInfo) ? 1 :0;

            // Each non-empty part is appended with a trailing dash, except FJName. LDName "A",
            // LCName "B" and FJName "C" give "A-B-C", while an empty FJName leaves "A-B-".
            // onEventMsg repeats this build, so both must change together.
            StringBuilder locationString = new StringBuilder();
            if (!TextUtils.isEmpty(deviceInfo.LDName)){
                locationString.append(deviceInfo.LDName).append("-");
            }
            if (!TextUtils.isEmpty(deviceInfo.LCName)){
                locationString.append(deviceInfo.LCName).append("-");
            }
            if (!TextUtils.isEmpty(deviceInfo.FJName)){
                locationString.append(deviceInfo.FJName);
            }
            locationText.setText(locationString.toString());
        }

        // userInfo is used as inherited state here; this class never assigns it. The shown balance
        // is accountMoney plus accountGivenMoney.
        moneyText.setText(String.format("当前账户余额：%s元", AccountHelper.formatMoney(userInfo.accountMoney + userInfo.accountGivenMoney)));
    }

    /**
     * The fetched record takes isBle and realMac from the page's own deviceInfo and is written to
     * the cache before the next screen starts. WashingNetActivity opens when the fetched
     * devTypeStatus is 4, the page's devTypeStatus is 7, or the fetched status is 5 with isOnline
     * 1; otherwise WashingBtActivity opens with IS_BIND_ALREADY set to true. For example, status 5
     * with isOnline 0 goes to WashingBtActivity. This page finishes after the launch.
     */
    private void openBindScreen(DeviceInfo deviceInfo) {
        deviceInfo.isBle = this.deviceInfo.isBle;
        deviceInfo.realMac = this.deviceInfo.realMac;
        DeviceInfoManager.updateCacheDeviceInfo(appContext, deviceInfo);
        Intent intent = new Intent();
        if (deviceInfo.devTypeStatus == 4 || this.deviceInfo.devTypeStatus == 7 || (deviceInfo.devTypeStatus == 5 && deviceInfo.isOnline == 1)) {
            intent.setClass(appContext, WashingNetActivity.class);
        } else {
            intent.setClass(appContext, WashingBtActivity.class);
            intent.putExtra("IS_BIND_ALREADY", true);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_DEVICE_INFO", deviceInfo);
        intent.putExtras(bundle);
        startActivity(intent);
        this.finish();
    }

    public void requestDevicesByMac(String deviceMac) {
        showLoadingDialog();
        // Colons are stripped, so "AB:CD:EF:01:23:45" is sent as "ABCDEF012345"; a MAC without
        // colons is sent unchanged.
        if (deviceMac.contains(":")) {
            deviceMac = deviceMac.replaceAll(":", "");
        }

        // The macList value holds this single MAC; the other values come from userInfo, haierFlag
        // and SdkGlobals.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(ApiUrls.getDeviceListUrl()).newBuilder();
        httpBuilder.addQueryParameter("macList", deviceMac);
        httpBuilder.addQueryParameter("projectId", String.valueOf(userInfo.projectId));
        httpBuilder.addQueryParameter("isHaier", String.valueOf(haierFlag));
        httpBuilder.addQueryParameter("loginCode", userInfo.loginCode);
        httpBuilder.addQueryParameter("phoneSystem", "android");
        httpBuilder.addQueryParameter("version", SdkGlobals.version);
        Request httpRequest = new Request.Builder().url(httpBuilder.build()).get().build();
        Call httpCall = httpClient.newCall(httpRequest);
        httpCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed request only closes the loading dialog; no message is shown.
                        dismissLoadingDialog();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response httpResponse) throws IOException {
                dismissLoadingDialog();
                // The body is read before posting to the UI thread because string() blocks and
                // consumes the one-shot body.
                final String bindDeviceResult = httpResponse.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replies that GlobalTools.isJson rejects are dropped without feedback.
                        if (GlobalTools.isJson(bindDeviceResult)) {
                            Gson gson = new Gson();
                            final PublicArrayData publicArrayData = gson.fromJson(bindDeviceResult, PublicArrayData.class);
                            String errorCode = publicArrayData.errorCode;
                           if (errorCode.equals("0")) {
                                Type bindDeviceDataType = new TypeToken<ArrayList<DeviceInfo>>() {}.getType();
                                // data is parsed a second time, as ArrayList<DeviceInfo>. Only
                                // element 0 is used, and a null or empty list leaves the page open
                                // with no message.
                                final List<DeviceInfo> bindDeviceList = gson.fromJson(publicArrayData.data, bindDeviceDataType);
                                if (bindDeviceList != null && bindDeviceList.size() > 0) {
                                    // On Android 12 (API 31, S) and newer, the Bluetooth scan and
                                    // connect permissions are checked before the next screen
                                    // opens; older versions open it directly.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                        PermissionUtils.checkAndRequestMorePermissions(appContext
                                                , new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                                                , new PermissionUtils.PermissionRequestCallBack() {
                                                    @Override
                                                    public void onHasPermission() {
                                                        openBindScreen(bindDeviceList.get(0));
                                                    }

                                                    @Override
                                                    public void onPermissionDenied(List<String> deniedPermission, boolean never) {
                                                        showPermissionDialog("蓝牙权限");
                                                    }

                                                    @Override
                                                    public void onPermissionGranted(List<String> grantedPermission, boolean isAll) {
                                                        // After a request, the screen opens only if every
                                                        // requested permission was granted; a partial grant
                                                        // shows the same dialog as a denial.
                                                        if (isAll) {
                                                            openBindScreen(bindDeviceList.get(0));
                                                        } else {
                                                            showPermissionDialog("蓝牙权限");
                                                        }
                                                    }
                                                });
                                    } else {
                                        openBindScreen(bindDeviceList.get(0));
                                    }
                                }
                            } else {
                                showMessage(publicArrayData.message);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wash_bind_back_tv) {
            finish();
        } else if (v.getId() == R.id.wash_bind_start_btn) {
            // Ignored when no device was passed, or when OnClickUtils.isFastDoubleClick reports a
            // repeat within 2000 ms.
            if (deviceInfo != null && !OnClickUtils.isFastDoubleClick(R.id.bath_bind_start_btn, 2000L)) {
                requestDevicesByMac(deviceInfo.devMac);
            }
        } else if (v.getId() == R.id.wash_bind_search_layout) {
            Intent intent = new Intent(appContext, SearchDeviceActivity.class);
            // Search and scan both pass capture_type 6 and start on top of this page, leaving it
            // open.
            intent.putExtra("capture_type", 6);
            startActivity(intent);
        } else if (v.getId() == R.id.wash_bind_scan_layout) {
            Intent intent = new Intent(appContext, CaptureActivity.class);
            intent.putExtra("capture_type", 6);
            startActivity(intent);
        } else if (v.getId() == R.id.wash_bind_question_tv) {
            startActivity(new Intent(appContext, H5Activity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wash_bind);
        StatusBarUtil2.setStatusColor(this, false, true, R.color.color_ffd022);
        // Paired with the EventBus call in onDestroy. onEventMsg below is the only subscriber
        // method in this class.
        EventBus.f().v(this);
        initData();
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.f().A(this);
    }

    @Subscribe
    public void onEventMsg(String msg) {
        if ((msg.equals("WASH_BT_BIND") || msg.equals("WASH_BLE_BIND")
                || msg.equals("WASH_NET_BIND")) && deviceInfo != null) {
            StringBuilder locationString = new StringBuilder();
            if (!TextUtils.isEmpty(deviceInfo.LDName)){
                locationString.append(deviceInfo.LDName).append("-");
            }
            if (!TextUtils.isEmpty(deviceInfo.LCName)){
                locationString.append(deviceInfo.LCName).append("-");
            }
            if (!TextUtils.isEmpty(deviceInfo.FJName)){
                locationString.append(deviceInfo.FJName);
            }
            locationText.setText(locationString.toString());
        }
    }
}
