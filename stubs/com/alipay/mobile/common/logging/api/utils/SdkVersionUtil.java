// Stand-in for the mPaaS SDK version util: the VERSION_NAME of the named BuildConfig, null if absent.
package com.alipay.mobile.common.logging.api.utils;

public class SdkVersionUtil {
    public static String getVersion(String buildConfigClass) {
        try {
            return String.valueOf(Class.forName(buildConfigClass).getField("VERSION_NAME").get(null));
        } catch (Exception e) {
            return null;
        }
    }
}
