// Stand-in for the mPaaS transport core's vendor network-capability interface (VendorBaseNetCapability), which the
// app implements for each phone maker's QoS service.
package com.alipay.mobile.common.transport.utils.vendors.base;

public interface VendorBaseNetCapability {
    boolean isNetCapabilityEnable();

    boolean isAuthSuccess();

    int getNetQosLevel();

    int getNetworkScore();

    int getAppDenyFlag();

    int setApState(boolean enable);

    int setSocketPriority(String host, int port, int priority);

    int clearSocketPriority(String host, int port, int priority);

    int setRealTimeEvent(int event);
}
