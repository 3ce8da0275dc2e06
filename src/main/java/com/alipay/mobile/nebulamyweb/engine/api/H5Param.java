/*
 * String keys for launch parameters that the MYWeb switch logic reads from start Bundles, and for
 * flags it writes back into them, such as the force-enabled marker.
 */
package com.alipay.mobile.nebulamyweb.engine.api;

/**
 * 一些MYWeb SDK常用的开关
 */
public interface H5Param {
    String SINGLE_PAGE_PARAM = "nebulaxSinglePage";
    String XRIVER_PARAM = "xriver";
    String PRE_RENDER_PARAM = "appPreRender";
    String MYWEBVIEW_PARAM = "mywebview";
    String MYWORKER_PARAM = "myworker";
    String SCAN_CODEC_TOKEN_PARAM = "ap_scan_codec_link_token";

    /**
     * 是否采用单内核的标记
     */
    String SINGLE_KERNEL_PARAM = "myweb_single_kernel";

    /**
     * 动态降级标记，标识当前应用在初始化时开启的MY标记
     */
    String FORCE_ENABLED_PARAM = "myweb_force_enabled";
}
