// Stand-in for the mPaaS dynamic-release RPC model (the release server's wire types): called members only.
package com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper;

public enum DynamicResourceBizType {
    UNKNOWN(0), BUNDLE(1), LANVALIO(2), BIRDNEST(3), CMD(4);

    private final int value;

    DynamicResourceBizType(int value) { this.value = value; }

    public int getValue() { return value; }
}
