// Stand-in for the mPaaS dynamic-release RPC model (the release server's wire types): called members only.
package com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper;

import java.util.List;

public class DynamicResourceParam {
    public DynamicResourceBizType bizType;
    public String updateVersion;
    public List<DynamicResourceIdv> dynamicResourceIdv;
}
