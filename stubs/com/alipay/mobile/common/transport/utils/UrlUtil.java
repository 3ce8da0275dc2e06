// Stand-in for the mPaaS transport core's URL check (UrlUtil): a URL of the high-availability target host that the
// AFTS CDN config names.
package com.alipay.mobile.common.transport.utils;

import android.text.TextUtils;

import java.net.URL;

import app.transport.config.AftsCdnConfigListener;

public final class UrlUtil {
    private UrlUtil() {}

    public static boolean isHighAvailUrl(URL url) {
        return url != null && TextUtils.equals(url.getHost(), AftsCdnConfigListener.getInstance().getHighAvailTargetHost());
    }
}
