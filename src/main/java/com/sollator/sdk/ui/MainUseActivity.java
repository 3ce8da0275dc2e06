/*
 * Main screen for using a device whose type arrives as the "DEVICE_TYPE" extra, showing the user's
 * combined balance. Clicks are routed from one onClick. Recharge maps the device type to a code
 * and hands a KlToZxlEvent to EventBus.f().q. Search and scan open their activities with the same
 * type under "capture_type". The question link opens H5Activity.
 */
package com.sollator.sdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import helper.AccountHelper;

import com.sollator.sdk.R;
import com.sollator.sdk.base.BaseActivity;
import com.sollator.sdk.databean.KlToZxlEvent;
import com.sollator.sdk.ui.search.CaptureActivity;
import com.sollator.sdk.ui.search.SearchDeviceActivity;
import com.sollator.sdk.utils.StatusBarUtil2;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述	      主界面类
 */
public class MainUseActivity extends BaseActivity implements View.OnClickListener {

    //设备类型
    public int deviceType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_using);
        StatusBarUtil2.setStatusColor(this, false, true, R.color.white);

        initData();
        initView();
    }

    private void initData() {
        // Defaults to 0 when the extra is missing; 0 falls to the default branch when recharging,
        // giving code 0.
        deviceType = getIntent().getIntExtra("DEVICE_TYPE", 0);
    }

    private void initView() {
        TextView balanceTv = findViewById(R.id.main_using_money_tv);
        findViewById(R.id.main_back_tv).setOnClickListener(this);
        findViewById(R.id.main_using_recharge_btn).setOnClickListener(this);
        //扫描设备列表
        findViewById(R.id.main_search_layout).setOnClickListener(this);
        //二维码扫描
        findViewById(R.id.main_scan_layout).setOnClickListener(this);
        findViewById(R.id.main_question_tv).setOnClickListener(this);

        // userInfo is inherited from BaseActivity and is not loaded here. The balance is the sum
        // of the two money fields, so 10 plus 2 is formatted as 12.
        balanceTv.setText(String.format("当前账户余额：%s元", AccountHelper.formatMoney(userInfo.accountMoney + userInfo.accountGivenMoney)));
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.main_back_tv) {
            finish();
        } else if (view.getId() == R.id.main_using_recharge_btn) {
            int type;
            // Device type 4 maps to 0, 5 to 3, 6 to 2, and 7 to 7; any other value maps to 0. For
            // example, deviceType 5 produces KlToZxlEvent(1, 3).
            switch (deviceType) {
                case 4:
                    type = 0;
                    break;
                case 5:
                    type = 3;
                    break;
                case 6:
                    type = 2;
                    break;
                case 7:
                    type = 7;
                    break;
                default:
                    type = 0;
                    break;
            }
            KlToZxlEvent event = new KlToZxlEvent(1, type);
            EventBus.f().q(event);
        } else if (view.getId() == R.id.main_search_layout) {
            Intent intent = new Intent(appContext, SearchDeviceActivity.class);
            // Search and scan both pass the device type under the same "capture_type" key.
            intent.putExtra("capture_type", deviceType);
            startActivity(intent);
        } else if (view.getId() == R.id.main_scan_layout) {
            Intent intent = new Intent(appContext, CaptureActivity.class);
            intent.putExtra("capture_type", deviceType);
            startActivity(intent);
        } else if (view.getId() == R.id.main_question_tv) {
            // No extras are added, so H5Activity shows its built-in fallback page.
            startActivity(new Intent(appContext, H5Activity.class));
        }
    }
}
