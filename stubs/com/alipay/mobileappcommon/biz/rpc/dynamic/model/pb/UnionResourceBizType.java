// Stand-in for the mPaaS dynamic-release RPC model (the release server's wire types), a Wire 1.x enum: resource type.
package com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb;

import com.squareup.wire.ProtoEnum;

public enum UnionResourceBizType implements ProtoEnum {
    UNKNOWN(0), BUNDLE(1), LANVALIO(2), BIRDNEST(3), CMD(4);

    private final int value;

    UnionResourceBizType(int value) { this.value = value; }

    @Override
    public int getValue() { return value; }
}
