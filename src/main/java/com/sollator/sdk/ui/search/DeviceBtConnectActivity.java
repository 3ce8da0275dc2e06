/*
 * Connects over Bluetooth to the device passed in the "KEY_DEVICE_INFO" extra and shows the
 * progress. onCreate runs initData, then initView, then setConnectState(false). initData loads the
 * account, registers stateReceiver for adapter-state and bond-state broadcasts, and binds
 * messageHandler to the shared BluetoothClient. setConnectState(false) shows the waiting look and
 * starts the connect. Outcomes arrive on messageHandler; after a failure, retryEnabled lets a tap
 * on connectLayout start over. onDestroy unregisters the receiver and may disconnect the client.
 */
package com.sollator.sdk.ui.search;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollator.sdk.R;
import com.sollator.sdk.base.BaseActivity;
import com.sollator.sdk.databean.DeviceInfo;
import com.sollator.sdk.utils.GlideLoadUtils;
import com.sollator.sdk.utils.StatusBarUtil2;
import com.sollator.sdk.widget.WaitingBar;

import helper.AccountHelper;
import bluetooth.BluetoothClient;

/**
 * 设备连接页
 */
public class DeviceBtConnectActivity extends BaseActivity implements View.OnClickListener {
    public TextView titleText, tipOneText, tipTwoText, connectButtonText;
    public ImageView stateImage;
    public LinearLayout connectLayout;

    public WaitingBar waitingBar;

    public DeviceInfo deviceInfo;

    /**
     * Gate for taps on connectLayout. It is true only while the retry look from
     * setConnectState(true) is showing, and false from construction and during each connect
     * attempt.
     */
    public boolean retryEnabled;

    public BluetoothAdapter bluetoothAdapter;
    /**
     * Shared client from BluetoothClient.getInstance. initData binds messageHandler to it before
     * any connect, so setConnectState(false) must not run before initData.
     */
    public BluetoothClient connector;

    public DeviceBtConnectActivity() {
        retryEnabled = false;
    }

    private void initData() {
        adminPrefs = getSharedPreferences("adminInfo", MODE_PRIVATE);
        userInfo = AccountHelper.readUserInfo(adminPrefs);
        // The starting intent must carry extras holding a DeviceInfo under this key; every connect
        // path and returnDeviceAndFinish read it.
        deviceInfo = (DeviceInfo) getIntent().getExtras().getSerializable("KEY_DEVICE_INFO");

        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Registered here and unregistered in onDestroy. The pair must stay balanced, because
        // unregisterReceiver throws for a receiver that is not registered.
        registerReceiver(stateReceiver, filter);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        connector = BluetoothClient.getInstance(appContext);
        connector.init(messageHandler);
    }

    private void initView() {
        titleText = findViewById(R.id.device_connect_title_tv);
        stateImage = findViewById(R.id.device_connect_state_iv);
        tipOneText = findViewById(R.id.device_connect_tip1_tv);
        tipTwoText = findViewById(R.id.device_connect_tip2_tv);
        connectLayout = findViewById(R.id.device_connect_layout);
        connectButtonText = findViewById(R.id.device_connect_con_tv);

        waitingBar = findViewById(R.id.waitingBar);

        connectLayout.setOnClickListener(this);

        findViewById(R.id.device_connect_back_tv).setOnClickListener(this);

        // userInfo is set in initData, so initView must run after it. An empty project name keeps
        // the layout's own title.
        if (!TextUtils.isEmpty(userInfo.projectName)) {
            titleText.setText(userInfo.projectName);
        }
    }

    /**
     * An address that already contains ':' goes to connector.connect unchanged; any other devMac
     * is first passed through AccountHelper.formatMac. Nothing here waits for the outcome, which
     * arrives later on messageHandler.
     */
    private void connectBluetooth() {
        String address = deviceInfo.devMac;
        if (!address.contains(":")) {
            address = AccountHelper.formatMac(address);
        }
        connector.connect(address);
    }

    /**
     * 设置连接状态
     *
     * @param success 为 true 时显示连接失败并允许重连
     */
    public final void setConnectState(boolean success) {
        int imageResId;
        // With true, the failure drawable follows Dsbtypeid: for example, Dsbtypeid 6 loads
        // fail_wash, and types outside 4 to 7 pass 0 as the image id. The waiting bar hides and
        // the button is enabled for a retry.
        if (success) {
            retryEnabled = true;
            switch (deviceInfo.Dsbtypeid) {
                case 4: {//洗浴
                    imageResId = R.drawable.fail_bath;
                    break;
                }
                case 5: {//饮水
                    imageResId = R.drawable.fail_drink;
                    break;
                }
                case 6: {//洗衣
                    imageResId = R.drawable.fail_wash;
                    break;
                }
                case 7: {//吹风
                    imageResId = R.drawable.fail_blower;
                    break;
                }
                default: {
                    imageResId = 0;
                    break;
                }
            }
            GlideLoadUtils.getInstance().glideLoad(this, imageResId, stateImage);
            tipOneText.setText("非常抱歉！");
            tipTwoText.setText("请打开手机蓝牙或GPS定位，重试~");
            connectLayout.setBackground(appContext.getResources().getDrawable(R.drawable.shape_corner_30_yellow));
            connectLayout.setEnabled(true);
            connectButtonText.setText("重新连接");

            waitingBar.setVisibility(View.INVISIBLE);
        } else {
            retryEnabled = false;
            GlideLoadUtils.getInstance().glideLoad(this, R.drawable.connecting, stateImage);
            tipOneText.setText("正在连接设备，请稍候");
            tipTwoText.setText("请靠近设备");
            connectLayout.setBackground(appContext.getResources().getDrawable(R.drawable.shape_corner_30_fbcf7f));
            // Disabling the layout, together with setting retryEnabled to false, keeps a second
            // tap from starting another connect while this one is pending.
            connectLayout.setEnabled(false);
            connectButtonText.setText("连接设备");

            waitingBar.setVisibility(View.VISIBLE);

            connectBluetooth();
        }
    }

    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A missing device maps to BluetoothDevice.ERROR, so the bonded check below fails
                // and device.getAddress() is never reached with null. The MAC test drops colons
                // and ignores case: "AB:CD:EF:01:23:45" matches a devMac of "abcdef012345".
                int bondState = device == null ? BluetoothDevice.ERROR : device.getBondState();
                // Once this page's device is paired, connect again using its own address.
                if (bondState == BluetoothDevice.BOND_BONDED && device.getAddress().replace(":", "").equalsIgnoreCase(deviceInfo.devMac.replace(":", ""))) {
                    connector.connect(device.getAddress());
                }
            }
        }
    };

    /**
     * Disconnects only when connector.getState() returns 2; any other state, or a null connector,
     * leaves the client as it is.
     */
    public final void stopConnectIfActive() {
        if (connector != null && connector.getState() == 2) {
            connector.disconnect();
        }
    }

    public final void returnDeviceAndFinish() {
        AccountHelper.saveDeviceInfo(appContext, deviceInfo);

        finish();
    }

    public final Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 消息 2：保存设备并关闭页面；消息 4：进入可重连状态
            switch (msg.what) {
                case 2: {
                    returnDeviceAndFinish();
                    break;
                }

                case 4: {
                    setConnectState(true);
                    break;
                }
            }
            // Returning false means Handler.handleMessage also runs after this callback. Message
            // codes other than 2 and 4 are ignored.
            return false;
        }
    });

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.device_connect_back_tv) {
            finish();
        } else if (v.getId() == R.id.device_connect_layout) {
            if (retryEnabled) {
                setConnectState(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_device);
        StatusBarUtil2.setStatusColor(this, false, true, R.color.color_598ffe);
        initData();
        initView();

        setConnectState(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver from initData, then stops the client only if it is still in
        // state 2.
        unregisterReceiver(stateReceiver);
        stopConnectIfActive();
    }
}
