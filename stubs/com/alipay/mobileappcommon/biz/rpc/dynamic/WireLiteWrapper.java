// Stand-in for the mPaaS dynamic-release model converter (WireLiteWrapper): between the wrapper models the client
// code works with and the wire models the release server speaks.
package com.alipay.mobileappcommon.biz.rpc.dynamic;

import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionAndroidVmType;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionResourceBizType;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionResourceIdv;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionResourceInfo;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionResourceItem;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionResourceParam;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionResourceResult;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceBizType;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceIdv;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceInfo;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceItem;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceParam;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceResult;

import java.util.ArrayList;

public final class WireLiteWrapper {
    private WireLiteWrapper() { }

    /** The VM by its name (any case), or null. */
    public static UnionAndroidVmType toUnionAndroidVmType(String vmType) {
        for (UnionAndroidVmType type : UnionAndroidVmType.values()) {
            if (type.name().equalsIgnoreCase(vmType)) {
                return type;
            }
        }
        return null;
    }

    public static UnionResourceParam toUnionResourceParam(DynamicResourceParam param) {
        UnionResourceParam p = new UnionResourceParam();
        p.bizType = param.bizType == null ? null : UnionResourceBizType.valueOf(param.bizType.name());
        p.updateVersion = param.updateVersion;
        if (param.dynamicResourceIdv != null) {
            p.resourceIdv = new ArrayList<>();
            for (DynamicResourceIdv idv : param.dynamicResourceIdv) {
                UnionResourceIdv u = new UnionResourceIdv();
                u.resId = idv.resId;
                u.resVersion = idv.resVersion;
                p.resourceIdv.add(u);
            }
        }
        return p;
    }

    public static DynamicResourceResult toDynamicResourceResult(UnionResourceResult result) {
        DynamicResourceResult r = new DynamicResourceResult();
        r.success = Boolean.TRUE.equals(result.success);
        r.message = result.message;
        r.info = new ArrayList<>();
        if (result.info != null) {
            for (UnionResourceInfo info : result.info) {
                r.info.add(toDynamicResourceInfo(info));
            }
        }
        return r;
    }

    private static DynamicResourceInfo toDynamicResourceInfo(UnionResourceInfo info) {
        DynamicResourceInfo d = new DynamicResourceInfo();
        d.success = Boolean.TRUE.equals(info.success);
        d.bizType = info.bizType == null ? DynamicResourceBizType.UNKNOWN : DynamicResourceBizType.valueOf(info.bizType.name());
        d.version = info.version;
        d.rollback = Boolean.TRUE.equals(info.rollback);
        d.quickRollback = Boolean.TRUE.equals(info.quickRollback);
        d.item = new ArrayList<>();
        if (info.item != null) {
            for (UnionResourceItem item : info.item) {
                DynamicResourceItem i = new DynamicResourceItem();
                i.resId = item.resId;
                i.resVersion = item.resVersion;
                i.resType = item.resType;
                i.resStatus = item.resStatus;
                i.fileUrl = item.fileUrl;
                i.fileMD5 = item.fileMD5;
                i.fileSize = item.fileSize == null ? 0 : item.fileSize;
                i.diffUrl = item.diffUrl;
                i.diffMD5 = item.diffMD5;
                i.diffFileSize = item.diffFileSize == null ? 0 : item.diffFileSize;
                i.issueDesc = item.issueDesc;
                d.item.add(i);
            }
        }
        return d;
    }
}
