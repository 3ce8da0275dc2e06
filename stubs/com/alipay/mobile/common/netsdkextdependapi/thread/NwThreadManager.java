// Stand-in for the mPaaS netsdkextdepend API: the thread service.
package com.alipay.mobile.common.netsdkextdependapi.thread;

public interface NwThreadManager {
    boolean addIdleTask(Runnable runnable, String name, int delay);
    void executeNormalTask(Runnable command);
}
