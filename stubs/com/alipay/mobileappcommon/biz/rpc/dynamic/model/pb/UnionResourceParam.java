// Stand-in for the mPaaS dynamic-release RPC model (the release server's wire types), a Wire 1.x message: what the client holds of one resource type.
package com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb;

import com.mpaas.thirdparty.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Wire-generated messages (final fields, equals and hashCode), these fields stay writable
 * and equal messages compare by identity.
 */
public final class UnionResourceParam extends Message {
    @ProtoField(tag = 1, type = com.squareup.wire.Message.Datatype.ENUM)
    public UnionResourceBizType bizType;

    @ProtoField(tag = 2, type = com.squareup.wire.Message.Datatype.STRING)
    public String updateVersion;

    @ProtoField(tag = 3, label = com.squareup.wire.Message.Label.REPEATED, messageType = UnionResourceIdv.class)
    public List<UnionResourceIdv> resourceIdv;

    @ProtoField(tag = 4, type = com.squareup.wire.Message.Datatype.STRING, label = com.squareup.wire.Message.Label.REPEATED)
    public List<String> bizScene;

    public UnionResourceParam() { }

    /** Lists come out of the parser as modifiable copies. */
    public static final class Builder extends com.squareup.wire.Message.Builder<UnionResourceParam> {
        public UnionResourceBizType bizType;
        public String updateVersion;
        public List<UnionResourceIdv> resourceIdv;
        public List<String> bizScene;

        public Builder bizType(UnionResourceBizType bizType) {
            this.bizType = bizType;
            return this;
        }

        public Builder updateVersion(String updateVersion) {
            this.updateVersion = updateVersion;
            return this;
        }

        public Builder resourceIdv(List<UnionResourceIdv> resourceIdv) {
            this.resourceIdv = resourceIdv;
            return this;
        }

        public Builder bizScene(List<String> bizScene) {
            this.bizScene = bizScene;
            return this;
        }

        @Override
        public UnionResourceParam build() {
            // Only declared fields are copied; unlike Wire, no setBuilder call keeps unknown
            // fields.
            UnionResourceParam m = new UnionResourceParam();
            m.bizType = bizType;
            m.updateVersion = updateVersion;
            m.resourceIdv = resourceIdv == null ? null : new ArrayList<>(resourceIdv);
            m.bizScene = bizScene == null ? null : new ArrayList<>(bizScene);
            return m;
        }
    }
}
