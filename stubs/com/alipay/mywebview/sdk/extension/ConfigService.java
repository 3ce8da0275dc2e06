/*
 * Stand-in for the MYWeb SDK's config hook: the kernel asks the app's proxy for switches.
 */
package com.alipay.mywebview.sdk.extension;

public final class ConfigService {
    private static Proxy sProxy;

    private ConfigService() {
    }

    public interface Proxy {
        String getConfig(String key, String defValue);

        boolean getConfigBoolean(String key, boolean defValue);
    }

    public static void setProxy(Proxy proxy) {
        sProxy = proxy;
    }

    public static Proxy getProxy() {
        return sProxy;
    }
}
