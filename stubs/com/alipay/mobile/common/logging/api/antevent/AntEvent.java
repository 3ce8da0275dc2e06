// Stand-in for the mPaaS AntEvent: an event id, biz type, level and ext params; send() writes it to logcat.
package com.alipay.mobile.common.logging.api.antevent;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class AntEvent {
    private final String eventId, bizType;
    private final int loggerLevel;
    private final Map<String, String> extParams;

    private AntEvent(Builder b) {
        eventId = b.eventId;
        bizType = b.bizType;
        loggerLevel = b.loggerLevel;
        extParams = new LinkedHashMap<>(b.extParams);
    }

    public void send() { Log.i("AntEvent", eventId + "," + bizType + "," + loggerLevel + "," + extParams); }

    public static class Builder {
        private String eventId, bizType;
        private int loggerLevel;
        private final Map<String, String> extParams = new LinkedHashMap<>();

        public Builder setEventID(String v) { eventId = v; return this; }
        public Builder setBizType(String v) { bizType = v; return this; }
        public Builder setLoggerLevel(int v) { loggerLevel = v; return this; }
        public Builder addExtParam(String k, String v) { extParams.put(k, v); return this; }
        public AntEvent build() { return new AntEvent(this); }
    }
}
