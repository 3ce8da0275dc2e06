/*
 * Declares, with no behaviour of its own, what a monitor backend must supply: log upload and
 * flush, start and end of link phases, footprints, event, schema and exception records,
 * unavailability reports and traffic checks.
 */
package netmonitor;

import java.util.Map;

/**
 * What the network layer reports to the monitor: logs, traffic, link phases, schema and performance events.
 */
public abstract class MonitorInfoService {
    public abstract void doUploadMonitorLog();

    public abstract void flushMonitorLog();

    public abstract void startLinkRecordPhase(String operationType, String codeSection, Map<String, String> extraParam);

    public abstract void endLinkRecordPhase(String operationType, String codeSection, Map<String, String> extraParam);

    public abstract void footprint(String category, String errorCode, String errorMsg, String traceId, String operationType,
            Map<String, String> bizInfoMap);

    public abstract boolean isTraficConsumeAccept(String dataflowId);

    public abstract void kickOnNetworkBindService(String destAddr, boolean isStart, String resultMsg);

    public abstract void kickOnNetworkDiagnose(boolean isStart, String gateway);

    /**
     * Takes one request's traffic as a ResultTypeHelper: source type, key, and bytes sent and
     * received.
     */
    public abstract void noteTraficConsume(ResultTypeHelper trafficConsumeModel);

    public abstract void record(LogEvent event);

    public abstract void recordException(Throwable tx);

    /**
     * Takes the same LogEvent shape as record.
     */
    public abstract void recordSchema(LogEvent event);

    public abstract void recordUnavailable(String logType, String bizType, String sceneId, Map<String, String> extendMap);

    public abstract void setUploadSizeOfFootprint(int size);
}
