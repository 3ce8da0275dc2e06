package context;

import com.alipay.mobile.common.transport.monitor.DataContainer;

/**
 * A request's monitor data, shared by its worker and its response stream.
 */
public class RequestContext {
    public final DataContainer monitorData;

    public RequestContext(DataContainer monitorData) {
        this.monitorData = monitorData;
    }

    public DataContainer getMonitorContext() {
        return monitorData;
    }
}
