// Stand-in for the mPaaS dynamic-release RPC model (the release server's wire types): called members only.
package com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper;

import java.util.List;

public class DynamicResourceResult {
    public boolean success;
    public String message;
    public List<DynamicResourceInfo> info;

    @Override
    public String toString() { return "DynamicResourceResult{success=" + success + ", message='" + message + "', info=" + info + "}"; }
}
