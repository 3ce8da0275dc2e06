/*
 * Receives open-SDK callbacks through the WXCbActivity base and lets the base handle each request
 * and response first. A message shown from the SDK side carries an extension string, which is
 * passed on to start MainActivity. A mini-program launch response only has its extMsg logged.
 */
package com.jaltetia.zhixiaole.wxapi;

import android.util.Log;

import com.example.umeng_sdk.WXCbActivity;
import com.jaltetia.zhixiaole.MainActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;

public class WXEntryActivity extends WXCbActivity {

    @Override
    public void onReq(BaseReq baseReq) {
        super.onReq(baseReq);
        Log.d("WXEntryActivity", "onReq: " + baseReq.toString());
        // Both the command type and the instanceof check must hold before the cast; any other
        // request is only logged.
        if (baseReq.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX && baseReq instanceof ShowMessageFromWX.Req) {
            String extData = ((ShowMessageFromWX.Req) baseReq).message.messageExt;
            Log.d("WXEntryActivity", "baseReq: " + extData);
            startActivityWithUri(this, MainActivity.class, extData);
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        super.onResp(baseResp);
        Log.d("WXEntryActivity", "onResp: " + baseResp.toString());
        // Apart from the base call, responses only lead to logging here.
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) baseResp;
            String extraData = launchMiniProResp.extMsg;
            Log.d("WXEntryActivity", "onResp: " + extraData);
        }
    }
}
