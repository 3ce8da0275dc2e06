package com.alipay.mobile.nebulamyweb.provider;

import com.alipay.mobile.nebula.provider.H5FallbackStreamProvider;

/**
 * MYWeb's fallback input-stream provider, registered by MYWebViewInit.checkFallbackProvider when none is set.
 */
public class UCFallbackStreamProvider implements H5FallbackStreamProvider {
}
