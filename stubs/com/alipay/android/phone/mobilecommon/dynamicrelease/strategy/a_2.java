// Stand-in for the mPaaS dynamic-release service (host framework): called members only.
package com.alipay.android.phone.mobilecommon.dynamicrelease.strategy;

import android.content.Context;

import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceBizType;

import java.util.ArrayList;
import java.util.List;

/**
 * The release strategy, under the names the app calls, read from the host's config (ConfigService) with the
 * service's defaults: d(when) the delay before a request (s), e(when) the delay before a download (s),
 * h(when) the download retries, g() the largest diff (bytes), j() whether a download waits for Wi-Fi, k(when) the
 * resource types a request asks for (every type unless "valratec_request_types" lists their numbers).
 */
public class a_2 {
    private static a_2 instance;

    public static synchronized a_2 f(Context context) {
        if (instance == null) instance = new a_2();
        return instance;
    }

    private long number(String key, long def) {
        try {
            String v = new ConfigService().getConfig(key);
            return v == null ? def : Long.parseLong(v.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public long d(int when) { return when == StartTiming.WHEN_USER.getValue() ? 0 : number("valratec_request_delay", 10); }

    public long e(int when) { return when == StartTiming.WHEN_USER.getValue() ? 0 : number("valratec_download_delay", 0); }

    public int h(int when) { return (int) number("valratec_download_retry", 3); }

    public int g() { return (int) number("valratec_max_diff_size", 10 * 1024 * 1024); }

    public boolean j() { return number("valratec_wifi_only", 0) != 0; }

    public List<Integer> k(int when) {
        List<Integer> types = new ArrayList<>();
        String listed = new ConfigService().getConfig("valratec_request_types");
        if (listed != null && !listed.trim().isEmpty()) {
            for (String t : listed.split(",")) {
                types.add(Integer.valueOf(t.trim()));
            }
            return types;
        }
        for (DynamicResourceBizType type : DynamicResourceBizType.values()) {
            if (type != DynamicResourceBizType.UNKNOWN) {
                types.add(type.getValue());
            }
        }
        return types;
    }
}
