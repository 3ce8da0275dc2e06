// Stand-in for the mPaaS monitor's traffic record (DataflowModel): source, URL, bytes sent and received, and what
// the request carried.
package com.alipay.mobile.common.logging.api.monitor;

import java.util.Map;

public class DataflowModel {
    public DataflowID dataflowID;
    public String url;
    public long sendSize;
    public long receiveSize;
    public String extra;
    public boolean isUpload;
    public String bizId;
    public String reqHeaders;
    public String respHeaders;
    public Map<String, String> params;
    public Map<String, String> extParams;
    public String bundle;
    public String fileId;

    public static DataflowModel obtain(DataflowID id, String url, long sendSize, long receiveSize, String extra) {
        DataflowModel m = new DataflowModel();
        m.dataflowID = id;
        m.url = url;
        m.sendSize = sendSize;
        m.receiveSize = receiveSize;
        m.extra = extra;
        return m;
    }

    @Override
    public String toString() {
        return "DataflowModel{" + dataflowID + ", " + url + ", send=" + sendSize + ", receive=" + receiveSize + "}";
    }
}
