// Stand-in for the mPaaS ClientEnvUtils: whether this is the vendor's own wallet app (it is not).
package com.alipay.mobile.common.logging.api.utils;

public class ClientEnvUtils {
    public static boolean isAppInside() { return false; }
}
