// Stand-in for the mPaaS crash time util: when the app last went to the background (0 = not yet).
package com.alipay.mobile.common.logging.util.crash;

public class TimeUtil {
    public static long gotoBackgroundTimestamp;
}
