/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk). WeChat can't be had here: a request is sent only when
 * the WeChat app is installed (it never is under Robolectric), so a payment stays unpaid. handleIntent reads the
 * callback intent WeChat would send (extras named by WXAPIFactory) and hands the request or response on.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
