// Stand-in for the mPaaS global-message RPC request (GlobalMessageRpcRequestPB), a Wire 1.x message: opCode (1),
// data (2).
package com.alipay.mobile.common.netsdkextdepend.rpc;

import com.mpaas.thirdparty.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class GlobalMessageRpcRequestPB extends Message {
    @ProtoField(tag = 1, type = com.squareup.wire.Message.Datatype.INT32)
    public Integer opCode;

    @ProtoField(tag = 2, type = com.squareup.wire.Message.Datatype.BYTES)
    public ByteString data;

    public static final class Builder extends com.squareup.wire.Message.Builder<GlobalMessageRpcRequestPB> {
        public Integer opCode;
        public ByteString data;

        public Builder opCode(Integer opCode) {
            this.opCode = opCode;
            return this;
        }

        public Builder data(ByteString data) {
            this.data = data;
            return this;
        }

        @Override
        public GlobalMessageRpcRequestPB build() {
            GlobalMessageRpcRequestPB pb = new GlobalMessageRpcRequestPB();
            pb.opCode = opCode;
            pb.data = data;
            return pb;
        }
    }
}
