/*
 * Scans for nearby Bluetooth devices, looks each accepted result up on the server, and lists the
 * matching devices so the user can pick one to bind or connect. onCreate runs initData before
 * initView, because initView reads userInfo and deviceList. It then checks Bluetooth, then the
 * location service, then permissions, and only then calls startSearch. Scan callbacks feed
 * fetchDeviceInfo, which fills deviceList, macList and macToRawMacMap, all shared with the adapter
 * and the scan callback. A tap on a list row reaches messageHandler, which leads to
 * showBindProjectDialog or connectDevice; connectDevice saves the device in preferences and opens
 * a connect screen chosen by device type.
 */
package com.sollator.sdk.ui.search;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import helper.AccountHelper;
import app.ads.AdsHelper;
import app.adapter.DeviceListAdapter;
import api.ApiUrls;
import app.ble.BleClient;
import app.sdk.SdkGlobals;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.sollator.sdk.R;
import com.sollator.sdk.base.BaseActivity;
import com.sollator.sdk.databean.DeviceInfo;
import com.sollator.sdk.databean.KlAdsEvent;
import com.sollator.sdk.databean.UserInfo;
import com.sollator.sdk.response.PublicArrayData;
import com.sollator.sdk.response.PublicGetData;
import com.sollator.sdk.ui.bath.BathNetActivity;
import com.sollator.sdk.ui.drink.DrinkNetActivity;
import com.sollator.sdk.ui.blower.BlowerNetActivity;
import com.sollator.sdk.ui.wash.WashingNetActivity;
import com.sollator.sdk.utils.AppPreference;
import com.sollator.sdk.utils.AppUtils;
import com.sollator.sdk.utils.GlideLoadUtils;
import com.sollator.sdk.utils.GlobalTools;
import com.sollator.sdk.utils.LogUtils;
import com.sollator.sdk.utils.PermissionUtils;
import com.sollator.sdk.utils.StatusBarUtil2;
import com.sollator.sdk.widget.DragImageButton;
import com.sollator.sdk.widget.Effectstype;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ui.dialog.NiftyDialog;

/**
 * Screen that finds devices of the type given by the "capture_type" extra and hands the chosen one
 * to a Bluetooth-connect or network screen.
 */
public class SearchDeviceActivity extends BaseActivity implements View.OnClickListener {

    public TextView titleView;
    public TextView tipsView;
    public TextView numberView;
    public ImageView searchImageView;
    public ListView deviceListView;
    public DeviceListAdapter deviceAdapter;
    public BleClient searchClient;
    public SearchRequest searchRequest;
    /**
     * Same list instance that is given to DeviceListAdapter and cleared by startSearch, so the
     * adapter and this class always share it.
     */
    public ArrayList<DeviceInfo> deviceList;
    public NiftyDialog dialogBuilder;
    public ScrollView scrollView;
    /**
     * captureType comes from the intent and defaults to 0. Value 0xff accepts any device type; any
     * other value must equal a device's Dsbtypeid for it to be listed, so with the default 0 only
     * devices reporting Dsbtypeid 0 pass.
     */
    public int searchIconResId, captureType;
    /**
     * Maps the normalised key to the raw value from the scan result. An entry is added before the
     * server lookup, so repeat sightings are skipped while a request is pending. It is removed on
     * network failure, so a later sighting can retry.
     */
    public HashMap<String, String> macToRawMacMap;
    /**
     * Keys already shown in the list; this stops a device from being added twice when two lookups
     * for the same key both succeed.
     */
    public ArrayList<String> macList;
    /**
     * Tag set on every request here, so cancelPendingCalls can cancel exactly these calls and no
     * others.
     */
    public String httpTag = "water_user";
    /**
     * startActivityForResult code for the system location-settings screen; onActivityResult
     * re-runs checkLocationThenScan when it sees this code.
     */
    public static final int REQUEST_CODE_PERMISSION_SETTINGS = 1003;
    /**
     * Reused as the Message.what value that messageHandler acts on; the handler is passed to
     * DeviceListAdapter.
     */
    public static final int REQUEST_CODE_LOCATION_SETTINGS = 998;
    // 广告控件
    public DragImageButton advButton;
    public LinearLayout advLayout;
    // 处理设备列表点击：未绑定项目时先弹出绑定提示，否则直接连接设备
    public final Handler  messageHandler = new Handler (new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == REQUEST_CODE_LOCATION_SETTINGS){
                DeviceInfo deviceInfo = (DeviceInfo) msg.obj;
                // A projectId of 0 means the user has no project yet, so the user must confirm
                // binding the device's project before connectDevice runs.
                if (userInfo.projectId == 0) {
                    showBindProjectDialog(deviceInfo);
                }else {
                    connectDevice(deviceInfo);
                }
            }
            // Returning false lets the Handler's own handleMessage run afterwards, as
            // Handler.Callback specifies.
            return false;
        }
    });

    /**
     * Must run before initView: initView reads userInfo and passes deviceList and adminPrefs to
     * the adapter.
     */
    private void initData() {
        adminPrefs = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        userInfo = AccountHelper.readUserInfo(adminPrefs);
        captureType = getIntent().getIntExtra("capture_type", 0);
        dialogBuilder = NiftyDialog.create(this);
        macToRawMacMap = new HashMap<>();
        deviceList = new ArrayList<>();
        macList = new ArrayList<>();
        searchClient = new BleClient(appContext);
        // Built once and reused by every startSearch call, including rescans started from the
        // no-device dialog.
        searchRequest = new SearchRequest.Builder().
                b(5000).
                d(5000).
                b(25000).
                d(25000).
                build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_device);
        StatusBarUtil2.setStatusColor(this, false, true, R.color.color_598ffe);
        EventBus.getDefault().v(this);
        initData();
        initView();
        postAdsEvent();
        // When Bluetooth is off, only the dialog is shown. Neither of its buttons starts a scan,
        // so no search begins from this path.
        if (!searchClient.isEnabled()) {
            showBluetoothDisabledDialog();
        } else {
            checkLocationThenScan(); // 检查定位并申请权限
        }
    }

    private void initView() {
        titleView = findViewById(R.id.search_device_title_tv);
        scrollView = findViewById(R.id.search_device_scrollview);
        tipsView = findViewById(R.id.tv_search_tips);
        numberView = findViewById(R.id.search_device_number_tv);
        searchImageView = findViewById(R.id.search_device_search_iv);
        deviceListView = findViewById(R.id.search_device_list_lv);
        advButton = findViewById(R.id.search_device_adv_iv);
        advLayout = findViewById(R.id.search_adv_layout);
        advButton.setOnClickListener(this);
        findViewById(R.id.search_device_back_tv).setOnClickListener(this);
        // With an empty project name the title keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(userInfo.projectName)) {
            titleView.setText(userInfo.projectName);
        }
        // The adapter gets the shared deviceList and messageHandler; row taps come back through
        // that handler.
        deviceAdapter = new DeviceListAdapter(this, deviceList, messageHandler,adminPrefs);
        numberView.setText(String.format(getResources().getString(R.string.search_number_device2), deviceList.size()));
        deviceListView.setAdapter(deviceAdapter);
        // Chooses the search icon by device type. For any other captureType, including 0xff,
        // searchIconResId stays 0 and that value is passed to glideLoad.
        switch (captureType) {
            case 6: // 洗衣机
                searchIconResId = R.drawable.search_wash;
                break;
            case 5: // 饮水机
                searchIconResId = R.drawable.search_drink;
                break;
            case 4: // 沐浴器
                searchIconResId = R.drawable.search_bath;
                break;
            case 7: // 吹风机
                searchIconResId = R.drawable.search_blower;
                // Only the blower type also replaces the tips text.
                tipsView.setText(R.string.blower_finish_tips);
                break;
            default:
                break;
        }
        GlideLoadUtils.getInstance().glideLoad(this, searchIconResId, searchImageView);
    }

    /**
     * 发送广告请求
     */
    private void postAdsEvent() {
        KlAdsEvent klAdsEvent = new KlAdsEvent(0, 9);
        EventBus.getDefault().q(klAdsEvent);
    }


    /**
     * Clears all three collections and resets the counter to 0, so a rescan starts empty and
     * devices seen before can be looked up again. Results then arrive through the callbacks below.
     */
    public final void startSearch() {
        macToRawMacMap.clear();
        macList.clear();
        deviceList.clear();
        deviceAdapter.setDeviceList(deviceList);
        numberView.setText(String.format(getResources().getString(R.string.search_number_device2), deviceList.size()));
        searchClient.search(searchRequest, new SearchResponse() {
            @Override
            public void onSearchStarted() {
            }

            @Override
            public void onDeviceFounded(SearchResult device) {
                // Results are dropped unless b is non-zero and c() is non-null and starts with
                // "SOLLATOR". Only those results reach the key normalisation and the server lookup
                // below.
                if (device.b == 0 || device.c() == null || !device.c().startsWith("SOLLATOR")) {
                    return;
                }

                // Builds the lookup key from the raw value. A leading "C0" is replaced by "00", so
                // a raw value "C0AB…" is keyed as "00AB…"; the raw value is kept as the map value
                // for realMac and isBle.
                StringBuilder key = new StringBuilder(device.b());
                if (key.substring(0, 2).equals("C0")) {
                    key.replace(0, 2, "00");
                }

                // Only the first sighting of a key triggers a server request. Later sightings in
                // the same scan are ignored until the key is removed again.
                if (!macToRawMacMap.containsKey(key.toString())) {
                    macToRawMacMap.put(key.toString(), device.b());
                    // 请求后台接口
                    fetchDeviceInfo(key.toString());
                }
            }

            @Override
            public void onSearchStopped() {
                // The no-device dialog appears only when the scan ends with nothing listed. A scan
                // that found devices ends silently.
                if (deviceList == null || deviceList.size() == 0) {
                    stopSearch();
                    showNoDeviceDialog();
                }
            }

            @Override
            public void onSearchCanceled() {
            }
        });
    }

    public final void stopSearch() {
        searchClient.stopSearch();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Code 1004 skips the location-service check and goes straight to the permission check.
        if (requestCode == REQUEST_CODE_PERMISSION_SETTINGS) {
            // 从定位设置页面返回，重新检查定位与权限
            checkLocationThenScan();
        } else if (requestCode == 1004) {
            ensureScanPermissions();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back view is handled here; clicks on advButton reach this method but cause no
        // action in it.
        if (v.getId() == R.id.search_device_back_tv) {
            this.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().A(this);
        cancelPendingCalls();
        AdsHelper.getInstance().destroyNativeAd();
        stopSearch();
    }

    /**
     * 广告回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKlAdsEvent(KlAdsEvent klAdsEvent) {
        // Logs the event, or an empty string when it is null, before showing the ad.
        LogUtils.d(klAdsEvent == null ? "" : klAdsEvent.toString());
        if (klAdsEvent != null) {
            AdsHelper.getInstance().showSplashAd(this, advLayout, advButton, klAdsEvent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked. If it is granted, the search starts whatever the
        // request code was. On denial, request code 60 picks the location message and any other
        // code picks the Bluetooth message.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startSearch();
        } else {
            if (requestCode == 60){//定位
                showPermissionDialog("位置权限");
            }else {//蓝牙
                showPermissionDialog("蓝牙权限");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AdsHelper.getInstance().resumeNativeAd();
    }

    // 绑定项目
    public final void showBindProjectDialog(final DeviceInfo deviceInfo) {
        // Without an alert dialog, nothing happens and the device is neither bound nor connected.
        if (alertDialog == null) return;
        // Cancel closes this screen. Confirm calls connectDevice, which takes its binding branch
        // because projectId is still 0.
        alertDialog.withTitle("绑定项目")
                .withMessage(deviceInfo.PrjName)
                .withEffect(Effectstype.Fadein)
                .withCancelable(false)
                .withFirstButtonText(getString(R.string.cancel))
                .withSecondButtonText(getString(R.string.sure))
                .withFirstButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        finish();
                    }
                })
                .withSecondButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        connectDevice(deviceInfo);
                    }
                })
                .show();

    }

    //连接设备
    public final void connectDevice(final DeviceInfo deviceInfo){
        // Not logged in: a login prompt is shown and the tap is dropped.
        if (!AccountHelper.isLoggedIn(appContext)) {
            AccountHelper.showLoginDialog(alertDialog, appContext);
            return;
        }
        // 当前用户未绑定项目时，先绑定设备所属项目
        if (userInfo == null || userInfo.projectId == 0) {
            loadingDialog = GlobalTools.getInstance().showDailog(appContext, "绑定中.");
            FormBody body = new FormBody.Builder()
                    .add("projectId", String.valueOf(deviceInfo.PrjID))
                    .add("telPhone", userInfo.telPhone)
                    .add("loginCode", userInfo.loginCode)
                    .add("phoneSystem", "android")
                    .add("version", SdkGlobals.version)
                    .build();
            Request request = new Request.Builder().url(AccountHelper.baseUrl + "user/project/bind").tag(httpTag).post(body).build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Calls cancelled by cancelPendingCalls end here with no UI work.
                    if (call.isCanceled()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            AccountHelper.showToast(appContext, R.string.bind_fail, Gravity.CENTER);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read on the OkHttp callback thread; only the parsing and UI work
                    // run on the main thread.
                    final String json = response.body().string();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            try {
                                PublicGetData publicData = new Gson().fromJson(json, PublicGetData.class);
                                if (publicData.errorCode.equals("0")) {
                                    UserInfo newUserInfo = new Gson().fromJson(publicData.data, UserInfo.class);
                                    // The parsed user takes the current loginCode before it is
                                    // stored as "user_info", so the saved record keeps the session
                                    // code in use.
                                    newUserInfo.loginCode = userInfo.loginCode;
                                    SharedPreferences.Editor userEditor = adminPrefs.edit();
                                    userEditor.putString("user_phone_num", newUserInfo.telPhone);
                                    userEditor.putString("user_info", new Gson().toJson(newUserInfo));
                                    userEditor.apply();
                                    Intent connectIntent = new Intent();
                                    Bundle connectBundle = new Bundle();
                                    connectIntent.setClass(appContext, DeviceBtConnectActivity.class);
                                    connectBundle.putSerializable("KEY_DEVICE_INFO", deviceInfo);
                                    connectIntent.putExtras(connectBundle);
                                    startActivity(connectIntent);
                                    finish();
                                } else if (publicData.errorCode.equals("8")) {
                                    AccountHelper.showLoginExpiredDialog(appContext, adminPrefs, alertDialog);
                                } else {
                                    AccountHelper.showToast(appContext, R.string.bind_fail, Gravity.CENTER);
                                }
                            } catch (Exception e) {
                                Toast.makeText(appContext, R.string.json_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
            return;
        }
        // Each preference key ends with the current user's key, so saved devices are kept
        // separately for each user.
        String key_wash = "user_washing" + AccountHelper.getUserKey(adminPrefs);
        String key_drink = "user_drink" + AccountHelper.getUserKey(adminPrefs);
        String key_bathe = "user_brathe" + AccountHelper.getUserKey(adminPrefs);
        String key_dri = "user_direr" + AccountHelper.getUserKey(adminPrefs);
        String last_use_device = "last_use_device" + AccountHelper.getUserKey(adminPrefs);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        SharedPreferences.Editor editor = adminPrefs.edit();

        // Chooses the Bluetooth branch unless devTypeStatus is 4 or 7, or is 5 with isOnline 1.
        // For example, status 5 with isOnline 0 goes to the Bluetooth branch; status 5 with
        // isOnline 1, or status 4 or 7, goes to the network branch.
        if ((deviceInfo.devTypeStatus != 4)
                && (deviceInfo.devTypeStatus != 7)
                && ((deviceInfo.devTypeStatus != 0x05) || (deviceInfo.isOnline != 1))) {
            // last_use_device is staged in both branches, but apply() runs only inside a matching
            // case. For a Dsbtypeid outside 4–7, no case runs, so nothing is saved or started
            // here.
            editor.putString(last_use_device, new Gson().toJson(deviceInfo));
            // All four cases open DeviceBtConnectActivity with the device as "KEY_DEVICE_INFO";
            // they differ only in which per-type preference key gets the device JSON.
            switch (deviceInfo.Dsbtypeid) {
                case 6:
                    editor.putString(key_wash, new Gson().toJson(deviceInfo));
                    editor.apply();
                    intent.setClass(appContext, DeviceBtConnectActivity.class);
                    bundle.putSerializable("KEY_DEVICE_INFO", deviceInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case 5:
                    editor.putString(key_drink, new Gson().toJson(deviceInfo));
                    editor.apply();
                    intent.setClass(appContext, DeviceBtConnectActivity.class);
                    bundle.putSerializable("KEY_DEVICE_INFO", deviceInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case 4:
                    editor.putString(key_bathe, new Gson().toJson(deviceInfo));
                    editor.apply();
                    intent.setClass(appContext, DeviceBtConnectActivity.class);
                    bundle.putSerializable("KEY_DEVICE_INFO", deviceInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case 7:
                    editor.putString(key_dri, new Gson().toJson(deviceInfo));
                    editor.apply();
                    intent.setClass(appContext, DeviceBtConnectActivity.class);
                    bundle.putSerializable("KEY_DEVICE_INFO", deviceInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
            }

        } else {
            editor.putString(last_use_device, new Gson().toJson(deviceInfo));
            // In the network branch, Dsbtypeid 4 opens BathNetActivity, 5 DrinkNetActivity, 6
            // WashingNetActivity and 7 BlowerNetActivity.
            switch (deviceInfo.Dsbtypeid) {
                case 6:
                    editor.putString(key_wash, new Gson().toJson(deviceInfo));
                    editor.apply();
                    intent.setClass(appContext, WashingNetActivity.class);
                    break;
                case 5:
                    editor.putString(key_drink, new Gson().toJson(deviceInfo));
                    editor.apply();
                    intent.setClass(appContext, DrinkNetActivity.class);
                    break;
                case 4:
                    editor.putString(key_bathe, new Gson().toJson(deviceInfo));
                    editor.apply();
                    intent.setClass(appContext, BathNetActivity.class);
                    break;
                case 7:
                    editor.putString(key_dri, new Gson().toJson(deviceInfo));
                    editor.apply();
                    intent.setClass(appContext, BlowerNetActivity.class);
                    break;
            }
            // Unlike the Bluetooth branch, the extras are attached and the activity is started
            // once after the switch, whatever case ran.
            bundle.putSerializable("KEY_DEVICE_INFO", deviceInfo);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        // The search screen closes once a device is handed on, in both branches.
        this.finish();
    }



    /**
     * 查询在线设备信息
     *
     * @param key 设备 MAC
     */
    public final void fetchDeviceInfo(String key) {
        // Not logged in: a login prompt appears for this key. The key stays in macToRawMacMap, so
        // the same device does not prompt again during this scan.
        if (!AccountHelper.isLoggedIn(appContext)) {
            AccountHelper.showLoginDialog(alertDialog, appContext);
            return;
        }
        // Sends one key in the "macList" parameter, along with the user's projectId and loginCode.
        // Each scan result that passes the filter causes its own request.
        HttpUrl.Builder urlBuild = HttpUrl.parse(ApiUrls.getDeviceListUrl()).newBuilder();
        urlBuild.addQueryParameter("macList", key);
        urlBuild.addQueryParameter("projectId",  String.valueOf(userInfo.projectId));
        urlBuild.addQueryParameter("loginCode", userInfo.loginCode);
        urlBuild.addQueryParameter("phoneSystem", "android");
        urlBuild.addQueryParameter("version", SdkGlobals.version);
        Request request = new Request.Builder().url(urlBuild.build()).tag(httpTag).get().build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The removal is posted to the main thread, where onResponse also reads the map.
                // Dropping the key lets a later sighting of the device trigger a new lookup.
                call.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        macToRawMacMap.remove(key);
                    }
                });
                if (e instanceof SocketTimeoutException) {
                    // 超时暂不处理
                }
            }

            @Override
            public void onResponse(Call call, final Response response) {
                try {
                    // A non-200 response only closes the body. The key stays in the map, so that
                    // device is not looked up again until the next startSearch.
                    if (response.code() == 200) {
                        SdkGlobals.state = 1;
                        final String json = response.body().string();
                        call.cancel();
                        if (json == null && json.length() == 0)
                            return;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PublicArrayData publicData;
                                try {
                                    // Invalid JSON or a null result drops this device silently.
                                    publicData = new Gson().fromJson(json, PublicArrayData.class);
                                    if (publicData == null){
                                        return;
                                    }
                                } catch (JsonSyntaxException e) {
                                    return;
                                }
                                if (publicData.errorCode.equals("0")) {
                                    Type listType = new TypeToken<ArrayList<DeviceInfo>>() {
                                    }.getType();
                                    // Only the first returned device is used, even if the server
                                    // returns more.
                                    ArrayList<DeviceInfo> list = new Gson().fromJson(publicData.data, listType);
                                    if (list != null && list.size() > 0) {
                                        DeviceInfo deviceInfo = list.get(0);
                                        if (deviceInfo != null) {
                                            // isBle and realMac come from the raw scanned value,
                                            // not the normalised key, so a "C0…" device keeps its
                                            // original value.
                                            deviceInfo.isBle = AppUtils.isBle(macToRawMacMap.get(key));
                                            deviceInfo.realMac = macToRawMacMap.get(key);

                                            // Any device type is accepted, but the device must
                                            // belong to a project (PrjID not 0). If the user has a
                                            // project, the device's project must equal it;
                                            // otherwise any project is accepted. The counter
                                            // refreshes even when nothing was added.
                                            if (captureType == 0xff) {
                                                if (deviceInfo.PrjID != 0) {
                                                    if (userInfo.projectId > 0) {
                                                        if (deviceInfo.PrjID == userInfo.projectId && !macList.contains(key)) {
                                                            deviceList.add(deviceInfo);
                                                            macList.add(key);
                                                            deviceAdapter.setDeviceList(deviceList);
                                                        }
                                                    } else {
                                                        if (!macList.contains(key)) {
                                                            deviceList.add(deviceInfo);
                                                            macList.add(key);
                                                            deviceAdapter.setDeviceList(deviceList);
                                                        }
                                                    }

                                                    numberView.setText(String.format(getResources().getString(R.string.search_number_device2), deviceList.size()));
                                                }
                                            } else {
                                                // The device type must match captureType and the
                                                // device must have a project. For example, with
                                                // captureType 5 and a device of type 5 in project
                                                // 12, the device is listed for users in project 12
                                                // or with no project, and dropped for a user in
                                                // project 9.
                                                if ((deviceInfo.PrjID != 0) && (deviceInfo.Dsbtypeid == captureType)) {
                                                    if (userInfo.projectId > 0) {
                                                        if (deviceInfo.PrjID != userInfo.projectId) {
                                                            return;
                                                        }
                                                    }

                                                    if (!macList.contains(key)) {
                                                        deviceList.add(deviceInfo);
                                                        macList.add(key);
                                                        deviceAdapter.setDeviceList(deviceList);
                                                        numberView.setText(String.format(getResources().getString(R.string.search_number_device2), deviceList.size()));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if (publicData.errorCode.equals("8")) {
                                    AccountHelper.handleAccountError(appContext, adminPrefs, alertDialog, publicData.message);
                                }
                            }
                        });
                    } else {
                        response.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Cancels only calls tagged with httpTag, both queued and running. It holds the dispatcher's
     * lock so the two lists are read while no call is being moved between them.
     */
    public final void cancelPendingCalls() {
        Dispatcher dispatcher = httpClient.dispatcher();
        synchronized (dispatcher) {
            for (Call call : dispatcher.queuedCalls()) {
                if (httpTag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
            for (Call call : dispatcher.runningCalls()) {
                if (httpTag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }
    }

    /**
     * 确保扫描所需权限已获取（LOCATION 或 BLUETOOTH_SCAN）
     */
    public final void checkLocationThenScan() {
        // 第一步：检查定位服务是否开启
        if (!AppUtils.isLocationEnabled(appContext)) {
            // When location is off, the settings dialog is shown and the permission check is left
            // to onActivityResult after the user returns.
            showGpsDisabledDialog();
            return;
        }
        
        // 第二步：检查并申请权限
        ensureScanPermissions();
    }

    /**
     * 显示GPS未开启提示对话框
     */
    public void showGpsDisabledDialog() {
        // Cancel closes the screen; Settings opens the location settings with
        // REQUEST_CODE_PERMISSION_SETTINGS, so the check runs again on return.
        alertDialog.withTitle(getString(R.string.tips))
                .withMessage("系统检测到未开启GPS定位服务")
                .withEffect(Effectstype.Fadein)
                .withCancelable(false)
                .withFirstButtonText(getString(R.string.cancel))
                .withFirstButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        finish();
                    }
                })
                .withSecondButtonText(getString(R.string.settings))
                .withSecondButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // 跳转到系统GPS设置页面
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent,REQUEST_CODE_PERMISSION_SETTINGS);
                    }
                })
                .show();
    }

    /**
     * On API 31 and above, BLUETOOTH_SCAN counts as the scan permission; below 31,
     * ACCESS_FINE_LOCATION does. The search starts directly only when that permission is held and
     * the stored location-dialog flag is true. Otherwise, including when the permission is granted
     * but the flag is false, the explanation dialog is shown first.
     */
    public void ensureScanPermissions() {
        final int sdkVersion = Build.VERSION.SDK_INT;
        // AppPreference is initialised here before its flag is read, because this method can run
        // from onActivityResult as well as onCreate.
        AppPreference.getInstance().init(getApplicationContext());
        boolean hasPermission;
        if (sdkVersion >= 31 /* SDK_INT S */) {
            hasPermission = PermissionUtils.checkPermission(appContext, Manifest.permission.BLUETOOTH_SCAN);
        } else {
            hasPermission = PermissionUtils.checkPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION);
        }
        boolean inLocation = AppPreference.getInstance().getLocationDialog();
        if (hasPermission) {
            if (!inLocation) {
                showPermissionDialog();
            } else {
                startSearch();
            }
        }else {
            // 显示权限使用说明弹窗
            showPermissionDialog();
        }
    }

    /**
     * Settings calls openBluetoothSettings and OK only closes the dialog. Neither button starts a
     * scan.
     */
    public final void showBluetoothDisabledDialog() {
        dialogBuilder.withTitle(getString(R.string.tips))
                .withMessage(getString(R.string.tips_bluetooth_disconnect))
                .withEffect(Effectstype.Fadein)
                .withCancelable(false)
                .withFirstButtonText(getString(R.string.settings))
                .withFirstButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openBluetoothSettings();
                        dialogBuilder.dismiss();
                    }
                })
                .withSecondButtonText(getString(R.string.ok))
                .withSecondButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                    }
                })
                .show();
    }

    /**
     * Cancel closes the screen. Search calls startSearch, which clears earlier results before
     * scanning again.
     */
    public final void showNoDeviceDialog() {
        alertDialog.withTitle(getString(R.string.tips))
                .withMessage(getString(R.string.no_search_device))
                .withEffect(Effectstype.Fadein)
                .withCancelable(false)
                .withFirstButtonText(getString(R.string.cancel))
                .withFirstButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        finish();
                    }
                })
                .withSecondButtonText(getString(R.string.search))
                .withSecondButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startSearch();
                        alertDialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Cancel closes the screen. Confirm requests location permissions, plus BLUETOOTH_SCAN and
     * BLUETOOTH_CONNECT on API 31 and above, and starts the search once they are granted.
     */
    public void showPermissionDialog() {
        dialogBuilder.withTitle(getString(R.string.tips))
                .withMessage(getString(R.string.permission_tips_search))
                .withEffect(Effectstype.Fadein)
                .withCancelable(false)
                .withFirstButtonText(getString(R.string.cancel))
                .withFirstButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                        finish();
                    }
                })
                .withSecondButtonText(getString(R.string.sure))
                .withSecondButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                        if (Build.VERSION.SDK_INT >= 31/* SDK_INT S */) {
                            PermissionUtils.checkAndRequestMorePermissions(appContext,
                                    new String[]{
                                            Manifest.permission.ACCESS_COARSE_LOCATION,
                                            Manifest.permission.ACCESS_FINE_LOCATION,
                                            Manifest.permission.BLUETOOTH_SCAN,
                                            Manifest.permission.BLUETOOTH_CONNECT},
                                    new PermissionUtils.PermissionRequestCallBack() {
                                        @Override
                                        public void onHasPermission() {
                                            // saveLocationDialog stores the preference that
                                            // ensureScanPermissions reads through
                                            // getLocationDialog before deciding whether to show
                                            // this dialog.
                                            AppPreference.getInstance().saveLocationDialog();// 默认弹窗
                                            startSearch();
                                        }
                                        @Override
                                        public void onPermissionGranted(List<String> permissions, boolean isAllGranted) {
                                            // On API 31 and above, a partial grant does not start
                                            // the search; the Bluetooth permission message is
                                            // shown instead.
                                            if (isAllGranted){
                                                AppPreference.getInstance().saveLocationDialog();// 默认弹窗
                                                startSearch();
                                            }else {
                                                showPermissionDialog("蓝牙权限");
                                            }
                                        }

                                        @Override
                                        public void onPermissionDenied(List<String> permissions, boolean noAskPermission) {
                                            // A denial shows the message about nearby-device
                                            // permission, whether or not the system will ask
                                            // again.
                                            showPermissionDialog("附近设备");
                                        }
                                    });
                        }else {
                            PermissionUtils.checkAndRequestMorePermissions(appContext,
                                    new String[]{
                                            Manifest.permission.ACCESS_COARSE_LOCATION,
                                            Manifest.permission.ACCESS_FINE_LOCATION},
                                    new PermissionUtils.PermissionRequestCallBack() {
                                        @Override
                                        public void onHasPermission() {
                                            AppPreference.getInstance().saveLocationDialog();// 默认弹窗
                                            // 权限检查通过，开始搜索设备
                                            startSearch();
                                        }
                                        @Override
                                        public void onPermissionGranted(List<String> permissions, boolean isAllGranted) {
                                            // Below API 31, any grant callback starts the search
                                            // without checking isAllGranted.
                                            AppPreference.getInstance().saveLocationDialog();// 默认弹窗
                                            startSearch();
                                        }

                                        @Override
                                        public void onPermissionDenied(List<String> permissions, boolean noAskPermission) {
                                            // Below API 31, a denial shows the location permission
                                            // message.
                                            showPermissionDialog("位置权限");
                                        }
                                    });

                        }
                    }
                }).show();
    }
}
