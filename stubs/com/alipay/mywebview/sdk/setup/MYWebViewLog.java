/*
 * Stand-in for the MYWeb SDK's log: the kernel writes through the app's proxy.
 */
package com.alipay.mywebview.sdk.setup;

public final class MYWebViewLog {
    private static Proxy sProxy;

    private MYWebViewLog() {
    }

    public interface Proxy {
        void d(String tag, String msg, Throwable e);

        void v(String tag, String msg, Throwable e);

        void i(String tag, String msg, Throwable e);

        void w(String tag, String msg, Throwable e);

        void wtf(String tag, String msg, Throwable e);

        void e(String tag, String msg, Throwable e);

        boolean isLoggable(String tag, int level);
    }

    public static void setProxy(Proxy proxy) {
        sProxy = proxy;
    }

    public static Proxy getProxy() {
        return sProxy;
    }
}
