// Stand-in for the mPaaS dynamic-release RPC model (the release server's wire types), a Wire 1.x enum: client platform.
package com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb;

import com.squareup.wire.ProtoEnum;

public enum UnionPlatformType implements ProtoEnum {
    android(1);

    private final int value;

    UnionPlatformType(int value) { this.value = value; }

    @Override
    public int getValue() { return value; }
}
