/*
 * Stand-in for the Nebula container's web core config: whether more than one web kernel is supported, whether
 * MYWeb is the default, and the provider told of a kernel's init result (none is set here).
 */
package com.alipay.mobile.h5container.api;

public class H5WebCoreConfig {
    public interface Provider {
        void initResult(int webCoreType, boolean result);
    }

    public static boolean sSupportUnionWebCore;
    public static boolean sDefaultMyWeb;
    public static Provider sProvider;
}
