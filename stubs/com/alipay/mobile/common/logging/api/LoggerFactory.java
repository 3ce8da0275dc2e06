// Stand-in for the mPaaS logging SDK's LoggerFactory (host framework): hands out the trace logger (writes to
// android.util.Log), the behaviour, monitor and mPaaS loggers, the log context, the process info and the device
// property, each a top-level class of this package. Called members only.
package com.alipay.mobile.common.logging.api;

public final class LoggerFactory {
    private static final TraceLogger TRACE = new TraceLogger();
    private static final LogContext CONTEXT = new LogContext();
    private static final BehavorLogger BEHAVOR = new BehavorLogger();
    private static final MpaasLogger MPAAS = new MpaasLogger();
    private static final MonitorLogger MONITOR = new MonitorLogger();
    private static final ProcessInfo PROCESS = new ProcessInfo();
    private static final DeviceProperty DEVICE = new DeviceProperty();

    private LoggerFactory() {}

    public static TraceLogger getTraceLogger() { return TRACE; }
    public static LogContext getLogContext() { return CONTEXT; }
    public static BehavorLogger getBehavorLogger() { return BEHAVOR; }
    public static MpaasLogger getMpaasLogger() { return MPAAS; }
    public static MonitorLogger getMonitorLogger() { return MONITOR; }
    public static ProcessInfo getProcessInfo() { return PROCESS; }
    public static DeviceProperty getDeviceProperty() { return DEVICE; }
}
