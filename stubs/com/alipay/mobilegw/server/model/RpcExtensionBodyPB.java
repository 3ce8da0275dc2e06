// Stand-in for the mPaaS gateway's RPC extension envelope (RpcExtensionBodyPB), a Wire 1.x message: content type
// (1), content (2), extensions (3).
package com.alipay.mobilegw.server.model;

import com.mpaas.thirdparty.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import okio.ByteString;

public final class RpcExtensionBodyPB extends Message {
    @ProtoField(tag = 1, type = com.squareup.wire.Message.Datatype.ENUM)
    public ContentTypePB contentType;

    @ProtoField(tag = 2, type = com.squareup.wire.Message.Datatype.BYTES)
    public ByteString content;

    @ProtoField(tag = 3, label = com.squareup.wire.Message.Label.REPEATED, messageType = ExtensionPB.class)
    public List<ExtensionPB> extensions;

    public static final class Builder extends com.squareup.wire.Message.Builder<RpcExtensionBodyPB> {
        public ContentTypePB contentType;
        public ByteString content;
        public List<ExtensionPB> extensions;

        public Builder contentType(ContentTypePB contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder content(ByteString content) {
            this.content = content;
            return this;
        }

        public Builder extensions(List<ExtensionPB> extensions) {
            this.extensions = extensions;
            return this;
        }

        @Override
        public RpcExtensionBodyPB build() {
            RpcExtensionBodyPB pb = new RpcExtensionBodyPB();
            pb.contentType = contentType;
            pb.content = content;
            // Stores the builder's list itself; Wire stores an unmodifiable copy, so later changes
            // to that list show in the message here.
            pb.extensions = extensions;
            return pb;
        }
    }
}
