/*
 * Lets the open SDK deliver results to this activity: both the launching intent and any later one
 * go to handleIntent, which calls back onReq or onResp. Each pay response becomes a WeiXin of type
 * 3 holding the error code, the error string and an extData extra from the current intent. That
 * object is handed to EventBus.
 */
package com.jaltetia.zhixiaole.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.jaltetia.zhixiaole.wxapi.bean.WeiXin;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import miniprogram.MiniProgramHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信客户端回调activity
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // wxApi is assigned only here, so onNewIntent depends on onCreate having run first.
        wxApi = MiniProgramHelper.getInstance();
        wxApi.handleIntent(getIntent(), WXPayEntryActivity.this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() in onResp read the extra from this new intent rather than
        // from the one the activity was created with.
        setIntent(intent);
        wxApi.handleIntent(intent, WXPayEntryActivity.this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d("WXPayEntryActivity","WXPayEntryActivity baseReq:"+baseReq.toString());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("WXPayEntryActivity","微信支付回调 返回错误码:" + baseResp.errCode +" 错误名称:" + baseResp.errStr);
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            String extData = getIntent().getStringExtra("_wxapi_payresp_extdata");
            WeiXin weiXinPay = new WeiXin(3,baseResp.errCode,baseResp.errStr,extData);
            EventBus.f().q(weiXinPay);
        }
        // Runs for every response type, so the activity closes even when nothing is handed to
        // EventBus.
        finish();
    }

}
