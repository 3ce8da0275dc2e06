// Stand-in for the mPaaS behaviour log record.
package com.alipay.mobile.common.logging.api.behavor;

import java.util.HashMap;
import java.util.Map;

public class Behavor {
    private String behaviourPro, seedID, userCaseID, param1, param2, param3;
    private int loggerLevel;
    private final Map<String, String> extParams = new HashMap<>();

    public void setBehaviourPro(String v) { behaviourPro = v; }
    public void setSeedID(String v) { seedID = v; }
    public void setUserCaseID(String v) { userCaseID = v; }
    public void setLoggerLevel(int v) { loggerLevel = v; }
    public void setParam1(String v) { param1 = v; }
    public void setParam2(String v) { param2 = v; }
    public void setParam3(String v) { param3 = v; }
    public void addExtParam(String k, String v) { extParams.put(k, v); }
    public void setExtParam(Map<String, String> m) { extParams.clear(); if (m != null) extParams.putAll(m); }

    @Override
    public String toString() {
        return behaviourPro + "," + seedID + "," + userCaseID + "," + loggerLevel + "," + param1 + "," + param2 + ","
                + param3 + "," + extParams;
    }
}
