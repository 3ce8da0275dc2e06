// Stand-in for the mPaaS dynamic-release RPC model (the release server's wire types), a Wire 1.x message: one resource to apply or roll back.
package com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb;

import com.mpaas.thirdparty.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Unlike Wire-generated messages, which have final fields and override equals and hashCode, these
 * fields stay writable and equal messages compare by identity.
 */
public final class UnionResourceItem extends Message {
    @ProtoField(tag = 1, type = com.squareup.wire.Message.Datatype.STRING)
    public String resId;

    @ProtoField(tag = 2, type = com.squareup.wire.Message.Datatype.STRING)
    public String resVersion;

    @ProtoField(tag = 3, type = com.squareup.wire.Message.Datatype.STRING)
    public String resType;

    @ProtoField(tag = 4, type = com.squareup.wire.Message.Datatype.INT32)
    public Integer resStatus;

    @ProtoField(tag = 5, type = com.squareup.wire.Message.Datatype.STRING)
    public String fileUrl;

    @ProtoField(tag = 6, type = com.squareup.wire.Message.Datatype.STRING)
    public String fileMD5;

    @ProtoField(tag = 7, type = com.squareup.wire.Message.Datatype.INT32)
    public Integer fileSize;

    @ProtoField(tag = 8, type = com.squareup.wire.Message.Datatype.STRING)
    public String diffUrl;

    @ProtoField(tag = 9, type = com.squareup.wire.Message.Datatype.STRING)
    public String diffMD5;

    @ProtoField(tag = 10, type = com.squareup.wire.Message.Datatype.INT32)
    public Integer diffFileSize;

    @ProtoField(tag = 11, type = com.squareup.wire.Message.Datatype.STRING)
    public String issueDesc;

    public UnionResourceItem() { }

    /** What the parser fills. */
    public static final class Builder extends com.squareup.wire.Message.Builder<UnionResourceItem> {
        /**
         * Wire-generated builders also have a constructor that copies an existing message; this
         * stub has only the empty one.
         */
        public String resId;
        public String resVersion;
        public String resType;
        public Integer resStatus;
        public String fileUrl;
        public String fileMD5;
        public Integer fileSize;
        public String diffUrl;
        public String diffMD5;
        public Integer diffFileSize;
        public String issueDesc;

        public Builder resId(String resId) {
            this.resId = resId;
            return this;
        }

        public Builder resVersion(String resVersion) {
            this.resVersion = resVersion;
            return this;
        }

        public Builder resType(String resType) {
            this.resType = resType;
            return this;
        }

        public Builder resStatus(Integer resStatus) {
            this.resStatus = resStatus;
            return this;
        }

        public Builder fileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
            return this;
        }

        public Builder fileMD5(String fileMD5) {
            this.fileMD5 = fileMD5;
            return this;
        }

        public Builder fileSize(Integer fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        public Builder diffUrl(String diffUrl) {
            this.diffUrl = diffUrl;
            return this;
        }

        public Builder diffMD5(String diffMD5) {
            this.diffMD5 = diffMD5;
            return this;
        }

        public Builder diffFileSize(Integer diffFileSize) {
            this.diffFileSize = diffFileSize;
            return this;
        }

        public Builder issueDesc(String issueDesc) {
            this.issueDesc = issueDesc;
            return this;
        }

        @Override
        public UnionResourceItem build() {
            // Only declared fields are copied; unlike Wire, no setBuilder call keeps unknown
            // fields.
            UnionResourceItem m = new UnionResourceItem();
            m.resId = resId;
            m.resVersion = resVersion;
            m.resType = resType;
            m.resStatus = resStatus;
            m.fileUrl = fileUrl;
            m.fileMD5 = fileMD5;
            m.fileSize = fileSize;
            m.diffUrl = diffUrl;
            m.diffMD5 = diffMD5;
            m.diffFileSize = diffFileSize;
            m.issueDesc = issueDesc;
            return m;
        }
    }
}
