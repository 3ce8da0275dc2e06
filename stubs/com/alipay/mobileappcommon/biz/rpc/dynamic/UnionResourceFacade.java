// Stand-in for the mPaaS dynamic-release RPC facade (UnionResourceFacade), the release server's API: one call asks
// for the resources of the requested types.
package com.alipay.mobileappcommon.biz.rpc.dynamic;

import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionResourceRequest;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionResourceResult;

public interface UnionResourceFacade {
    UnionResourceResult getUnionResource(UnionResourceRequest request);
}
