/*
 * Stand-in for Nebula's fallback input-stream provider type, registered with H5Utils.setProvider.
 */
package com.alipay.mobile.nebula.provider;

public interface H5FallbackStreamProvider {
}
