package netmonitor;

import java.util.Map;

/**
 * The traffic of one request as the network layer reports it: source type, URL key, bytes sent and received, and
 * what the request carried.
 */
public class ResultTypeHelper {
    public int dataflowType;
    public String key;
    public long sendSize;
    public long receiveSize;
    public String extraInfo;
    public boolean isUpload;
    public String bizId;
    public String reqHeaders;
    public String respHeaders;
    public Map<String, String> params;
    public Map<String, String> extParams;
    public String bundle;
    public String fileId;
}
