// Stand-in for the mPaaS bundle tools (host framework): the record of a bundle diff (entry_records.pb, Wire 1.x).
package com.alipay.mpaas.bundle.record;

import com.squareup.wire.ProtoEnum;

public enum EntryType implements ProtoEnum {
    FILE(0), DIRECTORY(1), ZIP(2), SEVEN_Z(3);

    private final int value;

    EntryType(int value) { this.value = value; }

    @Override
    public int getValue() { return value; }
}
