// Stand-in for the mPaaS bundle tools (host framework): the record of a bundle diff (entry_records.pb, Wire 1.x).
package com.alipay.mpaas.bundle.record;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** One entry of the new zip: its name, kind, what the diff does to it and the new content's MD5. */
public final class ZipEntryRecord extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public String name;
    @ProtoField(tag = 2, type = Message.Datatype.ENUM)
    public EntryType entryType;
    @ProtoField(tag = 3, type = Message.Datatype.ENUM)
    public OpType opType;
    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public String md5;

    private ZipEntryRecord(Builder b) {
        name = b.name;
        entryType = b.entryType;
        opType = b.opType;
        md5 = b.md5;
        setBuilder(b);
    }

    public static final class Builder extends Message.Builder<ZipEntryRecord> {
        public String name;
        public EntryType entryType;
        public OpType opType;
        public String md5;

        public Builder() { }

        public Builder name(String v) { name = v; return this; }
        public Builder entryType(EntryType v) { entryType = v; return this; }
        public Builder opType(OpType v) { opType = v; return this; }
        public Builder md5(String v) { md5 = v; return this; }

        @Override
        public ZipEntryRecord build() { return new ZipEntryRecord(this); }
    }
}
