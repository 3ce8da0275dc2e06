// Stand-in for the quinox MonitorLogger: flushes the host's pending monitor logs (none are kept here).
package com.alipay.mobile.quinox.utils;

public class MonitorLogger {
    public static void flush(boolean sync) { }
}
