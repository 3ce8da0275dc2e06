// Stand-in for the mPaaS gateway's RPC extension entry (ExtensionPB), a Wire 1.x message: key (1), value (2).
package com.alipay.mobilegw.server.model;

import com.mpaas.thirdparty.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class ExtensionPB extends Message {
    @ProtoField(tag = 1, type = com.squareup.wire.Message.Datatype.STRING)
    public String key;

    @ProtoField(tag = 2, type = com.squareup.wire.Message.Datatype.BYTES)
    public ByteString value;

    public static final class Builder extends com.squareup.wire.Message.Builder<ExtensionPB> {
        public String key;
        public ByteString value;

        public Builder key(String key) {
            this.key = key;
            return this;
        }

        public Builder value(ByteString value) {
            this.value = value;
            return this;
        }

        @Override
        public ExtensionPB build() {
            // Only declared fields are copied; unlike Wire, no setBuilder call keeps unknown
            // fields.
            ExtensionPB pb = new ExtensionPB();
            pb.key = key;
            pb.value = value;
            return pb;
        }
    }
}
