package netmonitor;

import java.util.HashMap;
import java.util.Map;

/**
 * A monitor log event of the network layer: its sub type, protocol, schema version and extra parameters.
 */
public class LogEvent {
    public String subType;
    public String protocol;
    public Integer version;
    public Map<String, String> extParams = new HashMap<>();

    public String getSubType() {
        return subType;
    }

    public String getProtocol() {
        return protocol;
    }

    public Integer getVersion() {
        return version;
    }

    public Map<String, String> getExtParams() {
        return extParams;
    }
}
