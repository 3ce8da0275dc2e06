// Stand-in for the mPaaS gateway's content type of an RPC extension body (ContentTypePB), a Wire 1.x enum.
package com.alipay.mobilegw.server.model;

import com.squareup.wire.ProtoEnum;

public enum ContentTypePB implements ProtoEnum {
    PB(0), JSON(1);

    private final int value;

    ContentTypePB(int value) {
        this.value = value;
    }

    @Override
    public int getValue() { return value; }
}
