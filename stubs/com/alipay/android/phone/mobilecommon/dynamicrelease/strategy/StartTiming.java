// Stand-in for the mPaaS dynamic-release service (host framework): called members only.
package com.alipay.android.phone.mobilecommon.dynamicrelease.strategy;

public enum StartTiming {
    WHEN_UNKNOW(0), WHEN_START(1), WHEN_SYNC(2), WHEN_BACKGROUND(3), WHEN_USER(4);

    private final int value;

    StartTiming(int value) { this.value = value; }

    public int getValue() { return value; }
}
