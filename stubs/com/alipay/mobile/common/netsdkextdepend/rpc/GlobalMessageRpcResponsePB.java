// Stand-in for the mPaaS global-message RPC response (GlobalMessageRpcResponsePB), a Wire 1.x message: success (1),
// data (2).
package com.alipay.mobile.common.netsdkextdepend.rpc;

import com.mpaas.thirdparty.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class GlobalMessageRpcResponsePB extends Message {
    @ProtoField(tag = 1, type = com.squareup.wire.Message.Datatype.BOOL)
    public Boolean success;

    @ProtoField(tag = 2, type = com.squareup.wire.Message.Datatype.BYTES)
    public ByteString data;

    public static final class Builder extends com.squareup.wire.Message.Builder<GlobalMessageRpcResponsePB> {
        public Boolean success;
        public ByteString data;

        public Builder success(Boolean success) {
            this.success = success;
            return this;
        }

        public Builder data(ByteString data) {
            this.data = data;
            return this;
        }

        @Override
        public GlobalMessageRpcResponsePB build() {
            GlobalMessageRpcResponsePB pb = new GlobalMessageRpcResponsePB();
            pb.success = success;
            pb.data = data;
            return pb;
        }
    }
}
