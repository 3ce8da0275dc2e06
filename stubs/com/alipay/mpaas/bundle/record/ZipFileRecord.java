// Stand-in for the mPaaS bundle tools (host framework): the record of a bundle diff (entry_records.pb, Wire 1.x).
package com.alipay.mpaas.bundle.record;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/** The entries of the new zip, in order, and the compression level to pack them with. */
public final class ZipFileRecord extends Message {
    @ProtoField(tag = 1, label = Message.Label.REPEATED, messageType = ZipEntryRecord.class)
    public List<ZipEntryRecord> records;
    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public Integer level;

    private ZipFileRecord(Builder b) {
        records = immutableCopyOf(b.records);
        level = b.level;
        setBuilder(b);
    }

    public static final class Builder extends Message.Builder<ZipFileRecord> {
        public List<ZipEntryRecord> records;
        public Integer level;

        public Builder() { }

        public Builder records(List<ZipEntryRecord> v) { records = checkForNulls(v); return this; }
        public Builder level(Integer v) { level = v; return this; }

        @Override
        public ZipFileRecord build() { return new ZipFileRecord(this); }
    }
}
