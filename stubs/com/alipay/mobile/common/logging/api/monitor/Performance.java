// Stand-in for the mPaaS monitor's performance record (Performance): level, sub type, three parameters, extras.
package com.alipay.mobile.common.logging.api.monitor;

import java.util.HashMap;
import java.util.Map;

public class Performance {
    private int loggerLevel;
    private String subType;
    private String param1;
    private String param2;
    private String param3;
    private final Map<String, String> extParams = new HashMap<>();

    public void setLoggerLevel(int loggerLevel) { this.loggerLevel = loggerLevel; }

    public void setSubType(String subType) { this.subType = subType; }

    public void setParam1(String param1) { this.param1 = param1; }

    public void setParam2(String param2) { this.param2 = param2; }

    public void setParam3(String param3) { this.param3 = param3; }

    public Map<String, String> getExtPramas() { return extParams; }

    @Override
    public String toString() {
        return "Performance{level=" + loggerLevel + ", subType=" + subType + ", " + param1 + ", " + param2 + ", " + param3
                + ", " + extParams + "}";
    }
}
