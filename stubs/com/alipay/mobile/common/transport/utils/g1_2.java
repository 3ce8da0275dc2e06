// Stand-in for the mPaaS transport core's second switch helper (obfuscated name g1_2): f is the same device check
// as d0_2.D; d reads a transport switch ("T" is on) from the app's transport config store.
package com.alipay.mobile.common.transport.utils;

import com.alipay.mobile.common.transport.config.TransportConfigureItem;

import app.transport.config.ConfigManager;

public final class g1_2 {
    private g1_2() {}

    public static boolean f(String deviceId, String value) { return d0_2.D(deviceId, value); }

    public static boolean d(TransportConfigureItem item) { return ConfigManager.getInstance().equalsString(item, "T"); }
}
