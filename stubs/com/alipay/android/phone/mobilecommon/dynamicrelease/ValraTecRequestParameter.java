// Stand-in for the mPaaS dynamic-release service (host framework): called members only.
package com.alipay.android.phone.mobilecommon.dynamicrelease;

import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceParam;

/** What the client sends the release server for one resource type. */
public interface ValraTecRequestParameter {
    DynamicResourceParam getRequestParam();
}
