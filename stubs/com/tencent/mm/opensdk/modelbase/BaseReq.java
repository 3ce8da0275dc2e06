/* Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): WeChat itself can't be had here; see IWXAPI. */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{type=" + getType() + ", transaction=" + transaction + "}";
    }
}
