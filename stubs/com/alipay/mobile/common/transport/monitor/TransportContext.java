// Stand-in for the mPaaS transport core's per-call context (obfuscated fields): e trace id, o link type (1 HTTP,
// 2 SPDY, 4 SPDY long link), p RPC link-type policy on (1), g extra values of the call, M/N "goes SPDY because of an
// IPC error" (per API / for all), taskType, and c() the monitor data.
package com.alipay.mobile.common.transport.monitor;

import java.util.HashMap;
import java.util.Map;

public class TransportContext {
    public String e;
    public int o = 1;
    public int p;
    public Map<String, String> g = new HashMap<>();
    public boolean M;
    public boolean N;
    public int taskType;
    private final DataContainer data = new DataContainer();

    public DataContainer c() { return data; }
}
