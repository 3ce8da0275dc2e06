package com.alipay.mobile.nebulamyweb.engine.webview.mywebview;

/**
 * Why the single (MYWeb) kernel was turned off for this process.
 */
public enum SingleKernelDowngradeReason {
    UNEXPECTED,
    BY_CONFIG,
    BY_CONFIG_WITH_IN_SUB_PROCESS,
    BY_CONFIG_WITH_BUNDLE_VERSION_MISMATCH,
    BY_CONFIG_WITH_APPID_IN_BLACKLIST,
    BY_CONFIG_FROM_SCENE_PARAMS,
    MYWEB_BUNDLE_IS_NOT_EXIST,
    MYWEB_LITE_SINGLE_KERNEL_BLACKLIST,
    CONFIG_SERVICE_IS_NOT_AVAILABLE,
    FORCE_DISABLED_BY_START_PARAMS,
    FORCE_DISABLED_BY_SCENE_PARAMS,
    BY_DEGRADE
}
