// Stand-in for the mPaaS bundle tools (host framework): the record of a bundle diff (entry_records.pb, Wire 1.x).
package com.alipay.mpaas.bundle.record;

import com.squareup.wire.ProtoEnum;

public enum OpType implements ProtoEnum {
    NOCHANGE(0), ADD(1), REMOVE(2), CHANGE(3);

    private final int value;

    OpType(int value) { this.value = value; }

    @Override
    public int getValue() { return value; }
}
