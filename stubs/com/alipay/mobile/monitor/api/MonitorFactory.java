// Stand-in for the mPaaS monitor (com.alipay.mobile.monitor.api.MonitorFactory), a host: its context takes traffic
// records and network events into the log; it accepts all traffic sources.
package com.alipay.mobile.monitor.api;

import android.util.Log;

import com.alipay.mobile.common.logging.api.monitor.DataflowModel;

public final class MonitorFactory {
    private static final MonitorContext CONTEXT = new MonitorContext();

    private MonitorFactory() {}

    public static MonitorContext getMonitorContext() { return CONTEXT; }

    public static final class MonitorContext {
        public void noteTraficConsume(DataflowModel model) { Log.i("Monitor", "traffic " + model); }

        public boolean isTraficConsumeAccept(String dataflowId) { return true; }

        public void kickOnNetworkBindService(String destAddr, boolean isStart, String resultMsg) {
            Log.i("Monitor", "bind service " + destAddr + " start=" + isStart + " " + resultMsg);
        }

        public void kickOnNetworkDiagnose(boolean isStart, String gateway) {
            Log.i("Monitor", "diagnose start=" + isStart + " " + gateway);
        }
    }
}
