package com.alipay.mobile.nebulamyweb.provider;

import com.alipay.mobile.nebula.provider.H5UCProvider;

/**
 * MYWeb's UC kernel provider, registered by MYWebViewInit.checkFallbackProvider when none is set.
 */
public class MYWebUCProvider implements H5UCProvider {
}
