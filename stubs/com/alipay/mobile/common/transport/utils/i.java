// Stand-in for the mPaaS transport core's monitor-data helper (obfuscated name i): put (d, f, g) and get (b) a
// named value of a call's monitor data.
package com.alipay.mobile.common.transport.utils;

import com.alipay.mobile.common.transport.monitor.DataContainer;

public final class i {
    private i() {}

    public static String b(DataContainer data, String key) { return data == null ? null : data.getDataItem(key); }

    public static void d(DataContainer data, String key, String value) { put(data, key, value); }

    public static void f(DataContainer data, String key, String value) { put(data, key, value); }

    public static void g(DataContainer data, String key, String value) { put(data, key, value); }

    private static void put(DataContainer data, String key, String value) {
        if (data != null) {
            data.putDataItem(key, value);
        }
    }
}
