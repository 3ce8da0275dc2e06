// Stand-in for the mPaaS long-link sync service (a server push channel, not rebuilt): keeps the registered
// businesses and their callbacks, and the messages reported as received.
package com.alipay.mobile.rome.longlinkservice;

import com.alipay.mobile.rome.longlinkservice.syncmodel.SyncMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LongLinkSyncService {
    public final Set<String> bizs = new HashSet<>();
    public final Map<String, ISyncCallback> callbacks = new HashMap<>();
    public final List<SyncMessage> received = new ArrayList<>();

    public synchronized void registerBiz(String biz) { bizs.add(biz); }

    public synchronized void registerBizCallback(String biz, ISyncCallback callback) { callbacks.put(biz, callback); }

    public synchronized void reportMsgReceived(SyncMessage message) { received.add(message); }
}
