/*
 * Keeps one lazily created ProxyManager, built under double-checked locking, which hands out the
 * ProxySelector from MyProxySelector.getInstance(). The selector is fetched in the constructor
 * unless IS_DEBUG is set, and otherwise on the first getProxy() call.
 */
package com.sollator.sdk.utils;

import java.net.ProxySelector;

public class ProxyManager {

    private ProxySelector mProxySelector = null;

    private static ProxyManager mProxyManager = null;

    private static final boolean IS_DEBUG = false;

    private ProxyManager() {

        if (!IS_DEBUG) {
            mProxySelector = MyProxySelector.getInstance();
        }
    }

    public static ProxyManager getInstance() {

        if (mProxyManager == null) {
            synchronized (ProxyManager.class) {
                if (mProxyManager == null) {
                    mProxyManager = new ProxyManager();
                }
            }
        }

        return mProxyManager;
    }

    public ProxySelector getProxy() {

        // With IS_DEBUG false the constructor has already set the selector, so this branch fills
        // it only when construction skipped that step.
        if (mProxySelector == null) {
            mProxySelector = MyProxySelector.getInstance();
        }

        return mProxySelector;
    }
}
