// Stand-in for the mPaaS gateway-setting reader (ReadSettingServerUrl): the RPC gateway URL is the transport core's
// gateway setting (t0_2: the app's "mpaasapi" meta-data).
package com.alipay.mobile.common.helper;

import android.content.Context;

import com.alipay.mobile.common.transport.utils.t0_2;

public class ReadSettingServerUrl {
    private static final ReadSettingServerUrl INSTANCE = new ReadSettingServerUrl();

    public static ReadSettingServerUrl getInstance() {
        return INSTANCE;
    }

    public String getGWFURL(Context context) {
        return t0_2.j().f(context);
    }
}
