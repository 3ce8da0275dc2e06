// Stand-in for the mPaaS behaviour logger: writes each event to logcat.
package com.alipay.mobile.common.logging.api;

import android.util.Log;

import com.alipay.mobile.common.logging.api.behavor.Behavor;

public class BehavorLogger {
    public void event(String category, Behavor behavor) { Log.i("Behavor", String.valueOf(behavor)); }
}
