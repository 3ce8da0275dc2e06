/*
 * Extends the Umeng WeChat callback activity, passing each WeChat request and response straight to
 * the parent handling, and adds a helper that launches another activity.
 */
package com.example.umeng_sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXCbActivity extends WXCallbackActivity {

    public void startActivityWithUri(Context context, Class<?> cls, String uri) {
        Intent intent = new Intent();
        intent.setClass(context, cls);
        // Only a non-empty uri makes it a VIEW intent carrying that data; otherwise the target
        // class starts with no data.
        if(!TextUtils.isEmpty(uri)){
            intent.setData(Uri.parse(uri));
            intent.setAction("android.intent.action.VIEW");
        }
        startActivity(intent);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        super.onReq(baseReq);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        super.onResp(baseResp);
    }
}
