/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): makes the IWXAPI. WeChat can't be had here; requests
 * go out only when its app is installed. The callback intent carries "_wxapi_command_type" and, for a response,
 * "_wxapi_baseresp_errcode", "_wxapi_baseresp_errstr", "_wxapi_payresp_extdata" and "_wxapi_launch_wxminiprogram_ext_msg";
 * for a message from WeChat, "_wxapi_showmessage_req_message_ext".
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * Builds an IWXAPI that sends nothing: each call only checks whether the WeChat package is
 * installed, and handleIntent turns the callback intent's extras into a request or response for
 * the handler.
 */
public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return isWXAppInstalled();
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // The real SDK launches WeChat with the request, but here nothing is sent and only
                // the installed check is returned.
                return isWXAppInstalled();
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("_wxapi_command_type")) {
                    return false;
                }
                int type = intent.getIntExtra("_wxapi_command_type", 0);
                if (type == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
                    ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
                    req.message = new WXMediaMessage();
                    req.message.messageExt = intent.getStringExtra("_wxapi_showmessage_req_message_ext");
                    handler.onReq(req);
                    return true;
                }
                BaseResp resp;
                if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                    PayResp payResp = new PayResp();
                    payResp.extData = intent.getStringExtra("_wxapi_payresp_extdata");
                    resp = payResp;
                } else if (type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
                    WXLaunchMiniProgram.Resp launchResp = new WXLaunchMiniProgram.Resp();
                    launchResp.extMsg = intent.getStringExtra("_wxapi_launch_wxminiprogram_ext_msg");
                    resp = launchResp;
                } else {
                    return false;
                }
                resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_COMM);
                resp.errStr = intent.getStringExtra("_wxapi_baseresp_errstr");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
