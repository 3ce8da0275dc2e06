package netmonitor;

import com.alipay.mobile.common.logging.api.LoggerFactory;

/**
 * Reports a network monitor event to the framework's log.
 */
public final class LogReporter {
    private LogReporter() {
    }

    public static void report(LogEvent event) {
        LoggerFactory.getTraceLogger().info("LogReporter", String.valueOf(event));
    }
}
