// Stand-in for the mPaaS dynamic-release RPC model (the release server's wire types): called members only.
package com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper;

public class DynamicResourceIdv {
    public String resId;
    public String resVersion;

    public DynamicResourceIdv() { }

    public DynamicResourceIdv(String resId, String resVersion) {
        this.resId = resId;
        this.resVersion = resVersion;
    }

    @Override
    public String toString() { return resId + "@" + resVersion; }
}
