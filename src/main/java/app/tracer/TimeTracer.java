package app.tracer;

import com.alipay.mobile.common.logging.api.LoggerFactory;

/** Logs how long a stage took, from the given start time (ms) to now. */
public final class TimeTracer {
    private TimeTracer() {
    }

    public static void record(String group, String stage, long startTime) {
        LoggerFactory.getTraceLogger().info("TimeTracer",
                group + "." + stage + " cost=" + (System.currentTimeMillis() - startTime) + "ms");
    }
}
