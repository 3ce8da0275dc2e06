// Stand-in for the mPaaS product logger: writes each behaviour to logcat.
package com.alipay.mobile.common.logging.api;

import android.util.Log;

import com.alipay.mobile.common.logging.api.behavor.Behavor;

public class MpaasLogger {
    public void behavior(Behavor behavor, BizType bizType, String sdkVersion) {
        Log.i("MpaasBehavor", bizType + "/" + sdkVersion + ": " + behavor);
    }
}
