// Stand-in for the mPaaS dynamic-release RPC model (the release server's wire types), a Wire 1.x message: the answer; the copy constructor copies its lists.
package com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb;

import com.mpaas.thirdparty.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Wire-generated messages (final fields, equals and hashCode), these fields stay writable
 * and equal messages compare by identity.
 */
public final class UnionResourceResult extends Message {
    @ProtoField(tag = 1, type = com.squareup.wire.Message.Datatype.BOOL)
    public Boolean success;

    @ProtoField(tag = 2, type = com.squareup.wire.Message.Datatype.STRING)
    public String message;

    @ProtoField(tag = 3)
    public UnionResourceLimit limit;

    @ProtoField(tag = 4, label = com.squareup.wire.Message.Label.REPEATED, messageType = UnionResourceInfo.class)
    public List<UnionResourceInfo> info;

    public UnionResourceResult() { }

    public UnionResourceResult(UnionResourceResult other) {
        super(other);
        success = other.success;
        message = other.message;
        limit = other.limit;
        info = other.info == null ? null : new ArrayList<>(other.info);
    }

    /** Lists come out of the parser as modifiable copies. */
    public static final class Builder extends com.squareup.wire.Message.Builder<UnionResourceResult> {
        public Boolean success;
        public String message;
        public UnionResourceLimit limit;
        public List<UnionResourceInfo> info;

        public Builder success(Boolean success) {
            this.success = success;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder limit(UnionResourceLimit limit) {
            this.limit = limit;
            return this;
        }

        public Builder info(List<UnionResourceInfo> info) {
            this.info = info;
            return this;
        }

        @Override
        public UnionResourceResult build() {
            // Only declared fields are copied; unlike Wire, no setBuilder call keeps unknown
            // fields.
            UnionResourceResult m = new UnionResourceResult();
            m.success = success;
            m.message = message;
            m.limit = limit;
            m.info = info == null ? null : new ArrayList<>(info);
            return m;
        }
    }
}
