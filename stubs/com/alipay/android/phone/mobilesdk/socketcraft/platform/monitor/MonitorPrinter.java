// Stand-in for the socketcraft (mPaaS WebSocket SDK) monitor printer interface: called members only.
package com.alipay.android.phone.mobilesdk.socketcraft.platform.monitor;

import metrics.PerfEvent;
import metrics.TrafficRecord;

public interface MonitorPrinter {
    void noteTraficConsume(TrafficRecord trafficRecord);
    void print(PerfEvent perfEvent);
}
