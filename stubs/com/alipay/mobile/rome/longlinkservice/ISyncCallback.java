// Stand-in for the mPaaS long-link sync callback: a pushed message, or a command (under the name c).
package com.alipay.mobile.rome.longlinkservice;

import com.alipay.mobile.rome.longlinkservice.syncmodel.SyncCommand;
import com.alipay.mobile.rome.longlinkservice.syncmodel.SyncMessage;

public interface ISyncCallback {
    void onReceiveMessage(SyncMessage syncMessage);

    void c(SyncCommand syncCommand);
}
