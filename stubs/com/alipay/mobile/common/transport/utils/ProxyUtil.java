// Stand-in for the mPaaS transport core's proxy checks (ProxyUtil): a system HTTP(S) proxy is set; the network
// cache (rallerel) may serve a request when no proxy is set and its service is there.
package com.alipay.mobile.common.transport.utils;

import android.content.Context;
import android.text.TextUtils;

import rallerel.RalleRelUtil;

public final class ProxyUtil {
    private ProxyUtil() {}

    public static boolean hasNetworkProxy() {
        return !TextUtils.isEmpty(System.getProperty("http.proxyHost"))
                || !TextUtils.isEmpty(System.getProperty("https.proxyHost"));
    }

    public static boolean isRalleRelAllowed(Context context) {
        return !hasNetworkProxy() && RalleRelUtil.getRalleRelService2() != null;
    }
}
