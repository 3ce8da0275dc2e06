/*
 * Stand-in for Nebula's UC kernel provider type, registered with H5Utils.setProvider.
 */
package com.alipay.mobile.nebula.provider;

public interface H5UCProvider {
}
