// Stand-in for the mPaaS transport core's second gray-check helper (obfuscated name g1_2): f is the same device
// check as d0_2.D.
package com.alipay.mobile.common.transport.utils;

public final class g1_2 {
    private g1_2() {}

    public static boolean f(String deviceId, String value) { return d0_2.D(deviceId, value); }
}
