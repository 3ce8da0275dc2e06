/*
 * Defines the string keys that the MYWeb switch uses to read launch start parameters and to write
 * its decisions into Android Bundles, such as mywebview, myworker and myweb_single_kernel.
 */
package com.alipay.mobile.nebulax.engine.api;

public interface H5Param {

    String appPreRender = "appPreRender";
    String myWebViewParam = "mywebview";
    String myWorkerParam = "myworker";

    String singleKernelParam = "myweb_single_kernel";

    String forceEnabledParam = "myweb_force_enabled";

    String scanCodecLinkToken = "ap_scan_codec_link_token";

    String nebulaxSinglePage = "nebulaxSinglePage";
    String xriverKey = "xriver";
}
