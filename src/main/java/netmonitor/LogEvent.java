/*
 * Holds one network monitor record in plain mutable fields that callers fill through the fields or
 * setters and read back through getters. toString renders the record as one line of text.
 */
package netmonitor;

import java.util.HashMap;
import java.util.Map;

/**
 * A monitor log event of the network layer: type and sub type, three parameters, log level, protocol, schema
 * version and extra parameters.
 */
public class LogEvent {
    public String type;
    public String subType;
    public String param1;
    public String param2;
    public String param3;
    /**
     * Has no setter, so it stays 0 unless the field is assigned directly.
     */
    public int loggerLevel;
    public String protocol;
    /**
     * Boxed, so it stays null until assigned.
     */
    public Integer version;
    /**
     * Starts as an empty map, never null. getExtParams hands out this same map, so callers add
     * entries to it directly.
     */
    public Map<String, String> extParams = new HashMap<>();

    public void setType(String type) {
        this.type = type;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public void setParam1(String param1) {
        this.param1 = param1;
    }

    public void setParam2(String param2) {
        this.param2 = param2;
    }

    public void setParam3(String param3) {
        this.param3 = param3;
    }

    public String getType() {
        return type;
    }

    public int getLoggerLevel() {
        return loggerLevel;
    }

    public String getParam1() {
        return param1;
    }

    public String getParam2() {
        return param2;
    }

    public String getParam3() {
        return param3;
    }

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

    @Override
    public String toString() {
        // Only type, sub type, the three parameters and extParams go into the text; loggerLevel,
        // protocol and version are left out, and unset fields print as null.
        return "LogEvent{type=" + type + ", subType=" + subType + ", param1=" + param1 + ", param2=" + param2
                + ", param3=" + param3 + ", extParams=" + extParams + "}";
    }
}
