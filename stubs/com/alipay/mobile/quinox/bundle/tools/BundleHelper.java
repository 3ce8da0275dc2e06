// Stand-in for the quinox BundleHelper: a bundle key is "name@version".
package com.alipay.mobile.quinox.bundle.tools;

public class BundleHelper {
    public static String keyToName(String key) {
        int at = key.lastIndexOf('@');
        return at < 0 ? key : key.substring(0, at);
    }

    public static String keyToVersion(String key) {
        int at = key.lastIndexOf('@');
        return at < 0 ? null : key.substring(at + 1);
    }
}
