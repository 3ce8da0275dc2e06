// Stand-in for the mPaaS logging service (com.alipay.mobile.common.logging.api.LoggerFactory), a host runtime:
// the trace logger writes to android.util.Log.
package com.alipay.mobile.common.logging.api;

import android.content.Context;
import android.util.Log;

public final class LoggerFactory {
    private static final TraceLogger TRACE = new TraceLogger();
    private static final LogContext LOG_CONTEXT = new LogContext();
    private static final MonitorLogger MONITOR = new MonitorLogger();

    private LoggerFactory() {}

    public static TraceLogger getTraceLogger() { return TRACE; }

    public static LogContext getLogContext() { return LOG_CONTEXT; }

    public static MonitorLogger getMonitorLogger() { return MONITOR; }

    /** The monitor logger: performance, footprint, exception and business reports, written to the log. */
    public static final class MonitorLogger {
        public void performance(String bizType, com.alipay.mobile.common.logging.api.monitor.Performance p) {
            Log.i("MonitorLogger", "performance " + bizType + " " + p);
        }

        public void footprint(String category, String errorCode, String errorMsg, String traceId, String api,
                java.util.Map<String, String> bizInfo) {
            Log.i("MonitorLogger", "footprint " + category + " " + errorCode + " " + errorMsg + " " + traceId + " " + api + " " + bizInfo);
        }

        public void exception(com.alipay.mobile.common.logging.api.monitor.ExceptionID id, Throwable t) {
            Log.w("MonitorLogger", "exception " + id, t);
        }

        public void mtBizReport(String logType, String bizType, String sceneId, java.util.Map<String, String> ext) {
            Log.i("MonitorLogger", "mtBizReport " + logType + " " + bizType + " " + sceneId + " " + ext);
        }

        public void setUploadSize(String category, int size) {
            Log.i("MonitorLogger", "upload size " + category + " " + size);
        }
    }

    /** The logging context: the application it logs for; its logs are written at once, so flush and upload have
     *  nothing left to send. */
    public static final class LogContext {
        public void flush(String category, boolean sync) {}

        public void upload(String category) {}

        public Context getApplicationContext() {
            try {
                return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (Throwable e) {
                return null;
            }
        }
    }

    /** The trace logger: one method a level, with a message, a Throwable or both. */
    public static final class TraceLogger {
        public void verbose(String tag, String msg) { Log.v(tag, String.valueOf(msg)); }

        public void debug(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }

        public void info(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }

        public void warn(String tag, String msg) { Log.w(tag, String.valueOf(msg)); }

        public void warn(String tag, Throwable t) { Log.w(tag, t); }

        public void warn(String tag, String msg, Throwable t) { Log.w(tag, String.valueOf(msg), t); }

        public void error(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }

        public void error(String tag, Throwable t) { Log.e(tag, String.valueOf(t), t); }

        public void error(String tag, String msg, Throwable t) { Log.e(tag, String.valueOf(msg), t); }
    }
}
