// Stand-in for the mPaaS dynamic-release RPC model (the release server's wire types), a Wire 1.x message: the server asks the client to wait (seconds, plus a random part).
package com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb;

import com.mpaas.thirdparty.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class UnionResourceLimit extends Message {
    @ProtoField(tag = 1, type = com.squareup.wire.Message.Datatype.INT32)
    public Integer waittime;

    @ProtoField(tag = 2, type = com.squareup.wire.Message.Datatype.INT32)
    public Integer randomtime;

    public UnionResourceLimit() { }

    /** What the parser fills. */
    public static final class Builder extends com.squareup.wire.Message.Builder<UnionResourceLimit> {
        public Integer waittime;
        public Integer randomtime;

        public Builder waittime(Integer waittime) {
            this.waittime = waittime;
            return this;
        }

        public Builder randomtime(Integer randomtime) {
            this.randomtime = randomtime;
            return this;
        }

        @Override
        public UnionResourceLimit build() {
            UnionResourceLimit m = new UnionResourceLimit();
            m.waittime = waittime;
            m.randomtime = randomtime;
            return m;
        }
    }
}
