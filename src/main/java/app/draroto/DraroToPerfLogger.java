/*
 * Reports kit fence events and kit registration outcomes as monitoring LogEvents, but only while
 * perf logging is enabled in config. Each method checks that flag on the caller's thread, then
 * hands an anonymous Runnable to ExecutorUtils, so building and reporting the event happen off the
 * caller's thread. Both events share the same type and params and the same VENDOR and VER ext
 * params, and differ in subtype and the remaining ext params.
 */
package app.draroto;

import com.alipay.mobile.common.transport.utils.AppContextProvider;
import com.alipay.mobile.common.transport.utils.ConfigValueParser;
import com.alipay.mobile.common.transport.utils.ExecutorUtils;
import com.alipay.mobile.common.transport.utils.LogUtil2;

import netmonitor.LogEvent;
import netmonitor.LogReporter;
import netqos.NetQosMonitor;

public class DraroToPerfLogger {

    /**
     * The catch covers only the config check and the scheduling. Anything thrown inside run
     * happens later on the executor, outside this try.
     */
    public static void perfFenceEventLog(final int draroToEventID, final int draroToEventType, final String draroToVersion, final int estimatedInterval, final int laginDuration) {
        try {
            if (!ConfigValueParser.isPerfLogEnabled(AppContextProvider.getContext())) {
                return;
            }
            ExecutorUtils.execute(new Runnable() {
                @Override
                public void run() {
                    LogEvent logEvent = new LogEvent();
                    logEvent.setType("MISC");
                    logEvent.setSubType("FenceEvent");
                    logEvent.setParam1("MISC");
                    logEvent.setParam2("FATAL");
                    logEvent.setParam3("http");
                    logEvent.getExtParams().put("VENDOR", "HONOR");
                    logEvent.getExtParams().put("VER", draroToVersion);
                    logEvent.getExtParams().put("eventId", String.valueOf(draroToEventID));
                    logEvent.getExtParams().put("fenceAction", String.valueOf(draroToEventType));
                    // DraroToHelper passes -1 for values it did not read, so only positive
                    // interval and duration values appear in the event.
                    if (estimatedInterval > 0) {
                        logEvent.getExtParams().put("lagInterval", String.valueOf(estimatedInterval));
                    }
                    if (laginDuration > 0) {
                        logEvent.getExtParams().put("lagsDuration", String.valueOf(laginDuration));
                    }
                    // Both QoS levels are read when the Runnable runs on the executor, not when
                    // the fence event arrived.
                    logEvent.getExtParams().put("qos", String.valueOf(NetQosMonitor.getInstance().getQosLevel()));
                    logEvent.getExtParams().put("sys_qos", String.valueOf(NetQosMonitor.getInstance().getSysQosLevel()));
                    LogUtil2.debug("DraroToHelper", logEvent.toString());
                    LogReporter.report(logEvent);
                }
            });
        } catch (Throwable th) {
            LogUtil2.error("DraroToHelper", "perfFenceEventLog ex= " + th.toString());
        }
    }

    /**
     * Called after each registration result. rsCode is the kit's raw code, and result is encoded
     * as "T" or "F".
     */
    public static void perfVendorAuthLog(final int rsCode, final boolean result, final String draroToVersion) {
        try {
            if (!ConfigValueParser.isPerfLogEnabled(AppContextProvider.getContext())) {
                return;
            }
            ExecutorUtils.execute(new Runnable() {
                @Override
                public void run() {
                    LogEvent logEvent = new LogEvent();
                    logEvent.setType("MISC");
                    logEvent.setSubType("VENDOR_AUTH");
                    logEvent.setParam1("MISC");
                    logEvent.setParam2("FATAL");
                    logEvent.setParam3("http");
                    logEvent.getExtParams().put("VENDOR", "HONOR");
                    logEvent.getExtParams().put("RS_CODE", String.valueOf(rsCode));
                    logEvent.getExtParams().put("RESULT", result ? "T" : "F");
                    logEvent.getExtParams().put("VER", draroToVersion);
                    LogUtil2.debug("DraroToHelper", logEvent.toString());
                    LogReporter.report(logEvent);
                }
            });
        } catch (Throwable th) {
            LogUtil2.error("DraroToHelper", "perfLog ex= " + th.toString());
        }
    }
}
