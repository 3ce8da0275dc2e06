// Stand-in for the mPaaS dynamic-release RPC model (the release server's wire types), a Wire 1.x message: the client and what it holds.
package com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb;

import com.mpaas.thirdparty.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Wire-generated messages, which have final fields and override equals and hashCode, these
 * fields stay writable and equal messages compare by identity.
 */
public final class UnionResourceRequest extends Message {
    @ProtoField(tag = 1, type = com.squareup.wire.Message.Datatype.ENUM)
    public UnionPlatformType platform;

    @ProtoField(tag = 2, type = com.squareup.wire.Message.Datatype.STRING)
    public String productId;

    @ProtoField(tag = 3, type = com.squareup.wire.Message.Datatype.STRING)
    public String productVersion;

    @ProtoField(tag = 4, type = com.squareup.wire.Message.Datatype.STRING)
    public String releaseVersion;

    @ProtoField(tag = 5, type = com.squareup.wire.Message.Datatype.STRING)
    public String utdid;

    @ProtoField(tag = 6, type = com.squareup.wire.Message.Datatype.STRING)
    public String clientId;

    @ProtoField(tag = 7, type = com.squareup.wire.Message.Datatype.STRING)
    public String phoneBrand;

    @ProtoField(tag = 8, type = com.squareup.wire.Message.Datatype.STRING)
    public String phoneModel;

    @ProtoField(tag = 9, type = com.squareup.wire.Message.Datatype.ENUM)
    public UnionAndroidVmType vmType;

    @ProtoField(tag = 10, type = com.squareup.wire.Message.Datatype.STRING)
    public String channel;

    @ProtoField(tag = 11, type = com.squareup.wire.Message.Datatype.STRING)
    public String apiLevel;

    @ProtoField(tag = 12, type = com.squareup.wire.Message.Datatype.STRING)
    public String netType;

    @ProtoField(tag = 13, type = com.squareup.wire.Message.Datatype.STRING)
    public String uid;

    @ProtoField(tag = 14, type = com.squareup.wire.Message.Datatype.STRING)
    public String extraInfo;

    @ProtoField(tag = 15, label = com.squareup.wire.Message.Label.REPEATED, messageType = UnionResourceParam.class)
    public List<UnionResourceParam> resourceParam;

    @ProtoField(tag = 16, type = com.squareup.wire.Message.Datatype.STRING)
    public String rpcVersion;

    @ProtoField(tag = 17, type = com.squareup.wire.Message.Datatype.STRING)
    public String osVersion;

    public UnionResourceRequest() { }

    /** Lists come out of the parser as modifiable copies. */
    public static final class Builder extends com.squareup.wire.Message.Builder<UnionResourceRequest> {
        /**
         * Wire-generated builders also have a constructor that copies an existing message; this
         * stub has only the empty one.
         */
        public UnionPlatformType platform;
        public String productId;
        public String productVersion;
        public String releaseVersion;
        public String utdid;
        public String clientId;
        public String phoneBrand;
        public String phoneModel;
        public UnionAndroidVmType vmType;
        public String channel;
        public String apiLevel;
        public String netType;
        public String uid;
        public String extraInfo;
        public List<UnionResourceParam> resourceParam;
        public String rpcVersion;
        public String osVersion;

        public Builder platform(UnionPlatformType platform) {
            this.platform = platform;
            return this;
        }

        public Builder productId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder productVersion(String productVersion) {
            this.productVersion = productVersion;
            return this;
        }

        public Builder releaseVersion(String releaseVersion) {
            this.releaseVersion = releaseVersion;
            return this;
        }

        public Builder utdid(String utdid) {
            this.utdid = utdid;
            return this;
        }

        public Builder clientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder phoneBrand(String phoneBrand) {
            this.phoneBrand = phoneBrand;
            return this;
        }

        public Builder phoneModel(String phoneModel) {
            this.phoneModel = phoneModel;
            return this;
        }

        public Builder vmType(UnionAndroidVmType vmType) {
            this.vmType = vmType;
            return this;
        }

        public Builder channel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder apiLevel(String apiLevel) {
            this.apiLevel = apiLevel;
            return this;
        }

        public Builder netType(String netType) {
            this.netType = netType;
            return this;
        }

        public Builder uid(String uid) {
            this.uid = uid;
            return this;
        }

        public Builder extraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
            return this;
        }

        /**
         * Unlike Wire's builders, which call checkForNulls here, a list with null elements is
         * accepted.
         */
        public Builder resourceParam(List<UnionResourceParam> resourceParam) {
            this.resourceParam = resourceParam;
            return this;
        }

        public Builder rpcVersion(String rpcVersion) {
            this.rpcVersion = rpcVersion;
            return this;
        }

        public Builder osVersion(String osVersion) {
            this.osVersion = osVersion;
            return this;
        }

        @Override
        public UnionResourceRequest build() {
            // Only declared fields are copied; unlike Wire, no setBuilder call keeps unknown
            // fields.
            UnionResourceRequest m = new UnionResourceRequest();
            m.platform = platform;
            m.productId = productId;
            m.productVersion = productVersion;
            m.releaseVersion = releaseVersion;
            m.utdid = utdid;
            m.clientId = clientId;
            m.phoneBrand = phoneBrand;
            m.phoneModel = phoneModel;
            m.vmType = vmType;
            m.channel = channel;
            m.apiLevel = apiLevel;
            m.netType = netType;
            m.uid = uid;
            m.extraInfo = extraInfo;
            m.resourceParam = resourceParam == null ? null : new ArrayList<>(resourceParam);
            m.rpcVersion = rpcVersion;
            m.osVersion = osVersion;
            return m;
        }
    }
}
