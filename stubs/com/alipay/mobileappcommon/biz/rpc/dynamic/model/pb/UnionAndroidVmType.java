// Stand-in for the mPaaS dynamic-release RPC model (the release server's wire types), a Wire 1.x enum: the client's VM.
package com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb;

import com.squareup.wire.ProtoEnum;

public enum UnionAndroidVmType implements ProtoEnum {
    DALVIK(1), ART(2);

    private final int value;

    UnionAndroidVmType(int value) { this.value = value; }

    @Override
    public int getValue() { return value; }
}
