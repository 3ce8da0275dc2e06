// Stand-in for the mPaaS dynamic-release RPC model (the release server's wire types), a Wire 1.x message: the release of one resource type.
package com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb;

import com.mpaas.thirdparty.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Wire-generated messages, which have final fields and override equals and hashCode, these
 * fields stay writable and equal messages compare by identity.
 */
public final class UnionResourceInfo extends Message {
    @ProtoField(tag = 1, type = com.squareup.wire.Message.Datatype.BOOL)
    public Boolean success;

    @ProtoField(tag = 2, type = com.squareup.wire.Message.Datatype.ENUM)
    public UnionResourceBizType bizType;

    @ProtoField(tag = 3, type = com.squareup.wire.Message.Datatype.STRING)
    public String version;

    @ProtoField(tag = 4, type = com.squareup.wire.Message.Datatype.BOOL)
    public Boolean rollback;

    @ProtoField(tag = 5, type = com.squareup.wire.Message.Datatype.BOOL)
    public Boolean quickRollback;

    @ProtoField(tag = 6, label = com.squareup.wire.Message.Label.REPEATED, messageType = UnionResourceItem.class)
    public List<UnionResourceItem> item;

    public UnionResourceInfo() { }

    /** Lists come out of the parser as modifiable copies. */
    public static final class Builder extends com.squareup.wire.Message.Builder<UnionResourceInfo> {
        public Boolean success;
        public UnionResourceBizType bizType;
        public String version;
        public Boolean rollback;
        public Boolean quickRollback;
        public List<UnionResourceItem> item;

        public Builder success(Boolean success) {
            this.success = success;
            return this;
        }

        public Builder bizType(UnionResourceBizType bizType) {
            this.bizType = bizType;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        public Builder rollback(Boolean rollback) {
            this.rollback = rollback;
            return this;
        }

        public Builder quickRollback(Boolean quickRollback) {
            this.quickRollback = quickRollback;
            return this;
        }

        public Builder item(List<UnionResourceItem> item) {
            this.item = item;
            return this;
        }

        @Override
        public UnionResourceInfo build() {
            // Only declared fields are copied; unlike Wire, no setBuilder call keeps unknown
            // fields.
            UnionResourceInfo m = new UnionResourceInfo();
            m.success = success;
            m.bizType = bizType;
            m.version = version;
            m.rollback = rollback;
            m.quickRollback = quickRollback;
            m.item = item == null ? null : new ArrayList<>(item);
            return m;
        }
    }
}
