// Stand-in for the mPaaS dynamic-release RPC model (the release server's wire types), a Wire 1.x message: a resource and its version.
package com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb;

import com.mpaas.thirdparty.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class UnionResourceIdv extends Message {
    @ProtoField(tag = 1, type = com.squareup.wire.Message.Datatype.STRING)
    public String resId;

    @ProtoField(tag = 2, type = com.squareup.wire.Message.Datatype.STRING)
    public String resVersion;

    public UnionResourceIdv() { }

    /** What the parser fills. */
    public static final class Builder extends com.squareup.wire.Message.Builder<UnionResourceIdv> {
        public String resId;
        public String resVersion;

        public Builder resId(String resId) {
            this.resId = resId;
            return this;
        }

        public Builder resVersion(String resVersion) {
            this.resVersion = resVersion;
            return this;
        }

        @Override
        public UnionResourceIdv build() {
            UnionResourceIdv m = new UnionResourceIdv();
            m.resId = resId;
            m.resVersion = resVersion;
            return m;
        }
    }
}
