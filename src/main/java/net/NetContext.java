package net;

import com.alipay.mobile.common.transport.monitor.DataContainer;

/**
 * What a call's lower layers share: its monitor data.
 */
public class NetContext {
    public final DataContainer dataContainer;

    public NetContext(DataContainer dataContainer) {
        this.dataContainer = dataContainer;
    }

    public DataContainer getDataContainer() {
        return dataContainer;
    }
}
