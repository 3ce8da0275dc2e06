// Stand-in for the mPaaS dynamic-release RPC model (the release server's wire types): called members only.
package com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper;

import com.alipay.mobileappcommon.biz.rpc.dynamic.model.BaseResourceItem;

import java.util.List;

public class DynamicResourceItem extends BaseResourceItem {
    public int fileSize;
    public String issueDesc;
    public List<ExtraData> resExtraData;

    @Override
    public String toString() {
        return "DynamicResourceItem{" + super.toString() + ", fileSize=" + fileSize + ", issueDesc='" + issueDesc + "', resExtraData=" + resExtraData + "}";
    }
}
