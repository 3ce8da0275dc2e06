/*
 * Stand-in for the Nebula container's font provider (registered through H5Utils.setProvider): the asset path of
 * the number font.
 */
package com.alipay.mobile.nebula.provider;

public interface H5AlipayFontProvider {
    String getAlipayNumberTtfPath();
}
