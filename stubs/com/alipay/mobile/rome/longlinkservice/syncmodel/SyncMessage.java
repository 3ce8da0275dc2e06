// Stand-in for the mPaaS long-link sync message: its business and its data.
package com.alipay.mobile.rome.longlinkservice.syncmodel;

public class SyncMessage {
    public String biz;
    public String msgData;
}
