/*
 * Stand-in for the MYWeb SDK's lifecycle hook: the kernel asks the app whether it is in the foreground.
 */
package com.alipay.mywebview.sdk.extension;

public final class LifecycleProvider {
    private static Provider sProvider;

    private LifecycleProvider() {
    }

    public interface Provider {
        boolean isForeground();
    }

    public static void setProvider(Provider provider) {
        sProvider = provider;
    }

    public static Provider getProvider() {
        return sProvider;
    }
}
