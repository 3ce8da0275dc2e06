// Stand-in for the mPaaS transport core's switch writer (obfuscated name i1_2): sets transport config values in the
// app's transport config store (a switch as "T"/"F").
package com.alipay.mobile.common.transport.utils;

import com.alipay.mobile.common.transport.config.TransportConfigureItem;

import app.transport.config.ConfigManager;

public final class i1_2 {
    private i1_2() {}

    public static void a(TransportConfigureItem item, String value) { ConfigManager.getInstance().setValue(item, value); }

    public static void b(TransportConfigureItem item, boolean on) { ConfigManager.getInstance().setValue(item, on ? "T" : "F"); }
}
