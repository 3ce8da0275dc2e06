// Stand-in for the mPaaS transport core's config listener interface (ConfigChangedListener).
package com.alipay.mobile.common.transport.config;

public interface ConfigChangedListener {
    void configChangedEvent(String key, String value);

    String getKey();
}
