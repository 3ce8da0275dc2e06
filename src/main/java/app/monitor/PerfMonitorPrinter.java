/*
 * Monitor printer that writes traffic records and performance events, as their toString text, to
 * the info log under the WS_PERF tag.
 */
package app.monitor;

import app.logger.LogKt;

import com.alipay.android.phone.mobilesdk.socketcraft.platform.monitor.MonitorPrinter;

import metrics.PerfEvent;
import metrics.TrafficRecord;

public class PerfMonitorPrinter implements MonitorPrinter {

    public static final String TAG = "WS_PERF";

    @Override
    public void noteTraficConsume(TrafficRecord trafficRecord) {
        LogKt.logInfo(TAG, trafficRecord.toString());
    }

    @Override
    public void print(PerfEvent perfEvent) {
        LogKt.logInfo(TAG, perfEvent.toString());
    }
}
