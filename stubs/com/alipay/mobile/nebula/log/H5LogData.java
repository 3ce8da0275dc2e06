/*
 * Stand-in for the Nebula container's log record: a seed id and four parameter sections; add() goes to the
 * section last selected (param1 at first).
 */
package com.alipay.mobile.nebula.log;

import java.util.LinkedHashMap;
import java.util.Map;

public class H5LogData {
    private final String seedId;
    @SuppressWarnings("unchecked")
    private final Map<String, Object>[] params = new Map[]{
            new LinkedHashMap<>(), new LinkedHashMap<>(), new LinkedHashMap<>(), new LinkedHashMap<>()};
    private int current;

    private H5LogData(String seedId) {
        this.seedId = seedId;
    }

    public static H5LogData seedId(String seedId) {
        return new H5LogData(seedId);
    }

    public H5LogData param1() {
        current = 0;
        return this;
    }

    public H5LogData param2() {
        current = 1;
        return this;
    }

    public H5LogData param3() {
        current = 2;
        return this;
    }

    public H5LogData param4() {
        current = 3;
        return this;
    }

    public H5LogData add(String key, Object value) {
        params[current].put(key, value);
        return this;
    }

    public H5LogData addMapParam(Map<String, Object> map) {
        params[current].putAll(map);
        return this;
    }

    @Override
    public String toString() {
        return seedId + " " + params[0] + " " + params[1] + " " + params[2] + " " + params[3];
    }
}
