package com.alipay.mobile.nebulamyweb.engine.webview.mywebview;

/**
 * Told once when the single kernel is turned off (see MYWebViewManager.addDegradeCallback).
 */
public interface MYWebSingleKernelDegradeCallback {
    void onDegrade(boolean singleKernelEnabled, SingleKernelDowngradeReason reason);
}
