// Stand-in for the mPaaS dynamic-release RPC model (the release server's wire types): called members only.
package com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper;

public class ExtraData {
    public String key;
    public String value;

    public ExtraData(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() { return key + "=" + value; }
}
