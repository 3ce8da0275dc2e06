/*
 * Recharge screen that loads the stored user info from the "adminInfo" preferences and shows an
 * amount field plus a confirm button. The field's cursor stays hidden until the field is tapped.
 * Pressing the recharge button opens a confirmation dialog built with ConfirmDialogBuilder.
 */
package com.sollator.sdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import helper.AccountHelper;
import dialog.ConfirmDialogBuilder;

import com.sollator.sdk.R;
import com.sollator.sdk.base.BaseActivity;
import com.sollator.sdk.databean.UserInfo;
import com.sollator.sdk.utils.StatusBarUtil2;

/**
 * 描述	      充值界面
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {

    public TextView titleTv;
    public EditText amountEt;
    public UserInfo userInfo2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        StatusBarUtil2.setStatusColor(this, false, true, R.color.white);

        initData();
        initView();
    }

    private void initData() {
        // adminPrefs and userInfo are inherited fields; BathBillActivity reads the same
        // "adminInfo" file with the same mode.
        adminPrefs = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        userInfo = AccountHelper.readUserInfo(adminPrefs);
    }

    private void initView() {
        titleTv = findViewById(R.id.recharge_title_tv);
        amountEt = findViewById(R.id.recharge_amount_et);

        findViewById(R.id.recharge_back_tv).setOnClickListener(this);
        // The edit text is itself a click target, so the first tap can reveal the cursor that
        // initView hides.
        findViewById(R.id.recharge_amount_et).setOnClickListener(this);
        findViewById(R.id.recharge_btn).setOnClickListener(this);

        // The cursor stays hidden until onClick sees a tap on the amount field.
        amountEt.setCursorVisible(false);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.recharge_back_tv) {
            finish();
        } else if (view.getId() == R.id.recharge_amount_et) {
            amountEt.setCursorVisible(true);
        } else if (view.getId() == R.id.recharge_btn) {
            // create() is called before the title, message and buttons are set on the returned
            // dialog, which is then shown.
            new ConfirmDialogBuilder(this).create().setTitle("确定").setMessage("大件洗4元/45分钟").setPositiveButton("立即启动", v -> {

            }).setNegativeButton("取消", v -> {

            }).show();
        }
    }
}
