/*
 * Holds static SDK-wide values: a state integer, the version string, an Android Context stored
 * through setContext, and the default ProxySelector captured once at class load.
 */
package app.sdk;

import android.content.Context;

import java.net.ProxySelector;

/**
 * sdk全局属性
 */
public class SdkGlobals {
    public static int state;
    /**
     * sdk版本号
     */
    public static String version = "4.2.6";
    public static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        SdkGlobals.context = context;
    }

    public static final ProxySelector proxySelector = ProxySelector.getDefault();
}
