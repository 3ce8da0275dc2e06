// Stand-in for the mPaaS config push message: its key (mk) and payload (pl).
package com.alipay.mobile.base.config.model;

public class MessageData {
    public long mk;
    public String pl;
}
