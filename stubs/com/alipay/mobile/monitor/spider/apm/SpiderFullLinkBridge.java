// Stand-in for the mPaaS full-link tracer (SpiderFullLinkBridge), a host: sections of a business code go to the log.
package com.alipay.mobile.monitor.spider.apm;

import android.util.Log;

public final class SpiderFullLinkBridge {
    private SpiderFullLinkBridge() {}

    public static void startSection(String bizCode, String section) { Log.i("SpiderFullLink", "start " + bizCode + " " + section); }

    public static void endSection(String bizCode, String section) { Log.i("SpiderFullLink", "end " + bizCode + " " + section); }
}
