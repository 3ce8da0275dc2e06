/*
 * Lets the user start using a device passed in the launching intent, and shows its location, the
 * account balance and a prepayment notice fetched from the server. The start button looks the
 * device's MAC up in the device list service. On Android 12 and later it first obtains Bluetooth
 * scan and connect permissions. It then caches the first returned record and opens either
 * DrinkNetActivity or DrinkBtActivity, closing this screen. Search and scan entries open other
 * screens, and string events posted on EventBus reload deviceInfo from preferences and refresh the
 * location text. deviceInfo is shared state: it is set from the intent, replaced by events, and
 * read by the price request, the start button and openDeviceActivity.
 */
package com.sollator.sdk.ui.drink;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import helper.AccountHelper;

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

import api.ApiUrls;
import app.sdk.SdkGlobals;

public class DrinkBindActivity extends BaseActivity implements View.OnClickListener {


    public TextView titleTv;
    public TextView locationTv;
    public TextView moneyTv;
    public TextView preMoneyTv;

    // 设备信息
    public DeviceInfo deviceInfo;


    /**
     * Sends a GET to baseUrl + "order/perMoney" with the device type id, project id, login code,
     * platform and SDK version. It needs deviceInfo and userInfo to be non-null, and is called
     * from initView only when deviceInfo exists.
     */
    private void fetchPerMoney() {

        HttpUrl.Builder httpBuilder = HttpUrl.parse(AccountHelper.baseUrl
                + "order/perMoney").newBuilder();
        httpBuilder.addQueryParameter("mainTypeId",
                String.valueOf(deviceInfo.Dsbtypeid));
        httpBuilder.addQueryParameter("projectId",
                String.valueOf(userInfo.projectId));
        httpBuilder.addQueryParameter("loginCode", userInfo.loginCode);
        httpBuilder.addQueryParameter("phoneSystem", "android");
        httpBuilder.addQueryParameter("version", SdkGlobals.version);

        Request request = new Request.Builder().url(httpBuilder.build()).get()
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            // A network failure is ignored, so preMoneyTv keeps whatever text the layout gives it.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                // The body is read on the OkHttp callback thread, and the view update is moved to
                // the UI thread.
                final String result = response.body().string();
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (GlobalTools.isJson(result)) {
                            try {

                                DataResponse pool = new Gson().fromJson(
                                        result, DataResponse.class);
                                // The notice is set only for errorCode "0" with non-null data;
                                // e.g. data 50 is put into the %s of the template. Any other reply
                                // leaves the view unchanged.
                                if (pool != null && pool.getErrorCode().equals(
                                        "0") && pool.getData() != null) {
                                    preMoneyTv.setText(String.format("温馨提示：此服务需预缴金额%s元", pool.getData()));
                                }

                            } catch (Exception e) {
                                // A JSON that fails to map to DataResponse shows the json_error
                                // toast instead of crashing.
                                Toast.makeText(appContext, R.string.json_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Copies isBle and realMac from the current deviceInfo onto the server record, so the cached
     * record and the next screen keep those local connection fields.
     */
    private void openDeviceActivity(DeviceInfo info) {
        info.isBle = deviceInfo.isBle;
        info.realMac = deviceInfo.realMac;
        DeviceInfoManager.updateCacheDeviceInfo(appContext, info);
        Intent intent = new Intent();
        // Opens DrinkNetActivity when the server record has devTypeStatus 4, when the current
        // deviceInfo has 7, or when the record has 5 with isOnline 1. Every other case opens
        // DrinkBtActivity, e.g. status 5 with isOnline 0 goes to the Bluetooth screen.
        if (info.devTypeStatus == 4 ||
                deviceInfo.devTypeStatus == 7
                || (info.devTypeStatus == 5 &&
                info.isOnline == 1)) {// 如果是Wifi主机不在线代表使用的事一对多，直接打开普通蓝牙
            intent.setClass(appContext, DrinkNetActivity.class);
        } else {
            intent.setClass(appContext, DrinkBtActivity.class);
            intent.putExtra("IS_BIND_ALREADY", true);
        }
        Bundle bundleObject = new Bundle();
        bundleObject.putSerializable("KEY_DEVICE_INFO", info);
        intent.putExtras(bundleObject);
        startActivity(intent);
        // Closes this screen once the device screen starts, so back navigation skips it.
        finish();
    }


    private void initData() {

        // Without extras deviceInfo stays null; then the location and price request are skipped
        // and the start button does nothing.
        if (getIntent().getExtras() != null) {
            deviceInfo = (DeviceInfo) getIntent().getExtras().getSerializable("KEY_DEVICE_INFO");
        }
    } // initData


    private void initView() {
        titleTv = findViewById(R.id.drink_bind_title_tv);
        locationTv = findViewById(R.id.drink_bind_location_tv);
        moneyTv = findViewById(R.id.drink_bind_money_tv);
        preMoneyTv = findViewById(R.id.drink_bind_pre_money_tv);

        findViewById(R.id.drink_bind_back_tv).setOnClickListener(this);
        findViewById(R.id.drink_bind_start_btn).setOnClickListener(this);
        findViewById(R.id.drink_bind_search_layout).setOnClickListener(this);
        findViewById(R.id.drink_bind_scan_layout).setOnClickListener(this);
        findViewById(R.id.drink_bind_question_tv).setOnClickListener(this);

        // Joins the non-empty names LDName, LCName and FJName with "-". A dash follows each of the
        // first two, so LD "A", LC "3" and an empty FJ give "A-3-".
        if (deviceInfo != null) {

            // 设备位置文字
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

            fetchPerMoney();
        }

        // Shown whether or not a device was passed; userInfo is not assigned in this class and
        // must already be non-null here.
        moneyTv.setText(String.format("当前账户余额：%s元",
                AccountHelper.formatMoney(userInfo.accountMoney + userInfo.accountGivenMoney)));
    }

    // 绑定的地址
    public void bindDevice(String mac) {

        showLoadingDialog();

        String finalMac = mac;
        // Colons are removed before sending, e.g. "AA:BB:CC" becomes "AABBCC".
        if (mac.contains(":")) {
            finalMac = mac.replaceAll(":", "");
        }

        HttpUrl.Builder httpBuilder = HttpUrl.parse(ApiUrls.getDeviceListUrl()).newBuilder();
        httpBuilder.addQueryParameter("macList", finalMac);
        httpBuilder.addQueryParameter("projectId", String.valueOf(userInfo.projectId));
        httpBuilder.addQueryParameter("loginCode", userInfo.loginCode);
        httpBuilder.addQueryParameter("phoneSystem", "android");
        httpBuilder.addQueryParameter("version", SdkGlobals.version);

        Request request = new Request.Builder().url(httpBuilder.build()).get().build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only hides the dialog; the user gets no message.
                runOnUiThread(new Runnable() {
                    public void run() {
                        dismissLoadingDialog();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                dismissLoadingDialog();
                final String result = response.body().string();
                runOnUiThread(new Runnable() {
                    public void run() {
                        // A non-JSON body is ignored silently. A JSON body with errorCode other
                        // than "0" shows the server message.
                        if (GlobalTools.isJson(result)) {
                            PublicArrayData alldata = new Gson().fromJson(
                                    result, PublicArrayData.class);
                            if (alldata.errorCode
                                    .equals("0")) {
                                {

                                    // alldata.data is parsed a second time as a list of
                                    // DeviceInfo.
                                    Type listType = new TypeToken<ArrayList<DeviceInfo>>() {
                                    }.getType();
                                    final List<DeviceInfo> list = new Gson()
                                            .fromJson(alldata.data, listType);
                                    // An empty or null list does nothing, and only the first
                                    // device in the list is used.
                                    if (list != null && list.size() > 0) {
                                        // From Android 12 (S), BLUETOOTH_SCAN and
                                        // BLUETOOTH_CONNECT are runtime permissions, so the device
                                        // screen opens only after they are held. Older versions
                                        // open it directly.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                            String[] permissions = new String[]{
                                                    Manifest.permission.BLUETOOTH_SCAN,
                                                    Manifest.permission.BLUETOOTH_CONNECT};
                                            PermissionUtils.checkAndRequestMorePermissions(appContext, permissions, new PermissionUtils.PermissionRequestCallBack() {
                                                @Override
                                                public void onHasPermission() {
                                                    openDeviceActivity(list.get(0));
                                                }

                                                @Override
                                                public void onPermissionDenied(List<String> deniedPermissions, boolean b) {
                                                    showPermissionDialog("蓝牙权限");
                                                }

                                                @Override
                                                public void onPermissionGranted(List<String> grantedPermissions, boolean b) {
                                                    // The callback's boolean decides the result: true
                                                    // opens the device screen, false shows the Bluetooth
                                                    // permission dialog.
                                                    if (b) {
                                                        openDeviceActivity(list.get(0));
                                                    } else {
                                                        showPermissionDialog("蓝牙权限");
                                                    }
                                                }
                                            });
                                        } else {
                                            openDeviceActivity(list.get(0));
                                        }
                                    }
                                }
                            } else {
                                showMessage(alldata.message);
                            }
                        }
                    }
                });
            }
        });
    } // bindDevice

    /**
     * No thread mode is given, so this runs on whichever thread posts the string. Events other
     * than the three bind strings are ignored.
     */
    @Subscribe
    public void eventMsg(String event) {
        if (event.equals("DRINK_BT_BIND") ||
                event.equals("DRINK_BLE_BIND") ||
                event.equals("DRINK_NET_BIND")) {
            // Replaces deviceInfo with the bound device stored in adminPrefs. A null result clears
            // deviceInfo and leaves the old location text, and the start button then does nothing.
            deviceInfo = DeviceInfoManager.getBindDrinkDeviceInfo(adminPrefs);
            if (deviceInfo != null) {
                // 设备位置文字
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

        if (v.getId() == R.id.drink_bind_back_tv) {
            finish();
        } else if (v.getId() == R.id.drink_bind_start_btn) {
            // Needs a device and ignores a repeat tap within 2000 ms, as judged by OnClickUtils
            // for the given id.
            if (deviceInfo != null && !OnClickUtils.isFastDoubleClick(R.id.bath_bind_start_btn, 2000L))
                bindDevice(deviceInfo.devMac);
        } else if (v.getId() == R.id.drink_bind_search_layout) {
            Intent intentSearch = new Intent(appContext, SearchDeviceActivity.class);
            // The search and scan screens both receive capture_type 5.
            intentSearch.putExtra("capture_type", 5);
            startActivity(intentSearch);
        } else if (v.getId() == R.id.drink_bind_scan_layout) {
            Intent intentScan = new Intent(appContext, CaptureActivity.class);
            intentScan.putExtra("capture_type", 5);
            startActivity(intentScan);
        } else if (v.getId() == R.id.drink_bind_question_tv) {
            startActivity(new Intent(appContext, H5Activity.class));
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drink_bind);

        StatusBarUtil2.setStatusColor(this, false, true, R.color.color_32dfb8);

        // Registered before initData so eventMsg can update deviceInfo for the whole life of the
        // screen; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initData();
        initView();
    } // onCreate

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
