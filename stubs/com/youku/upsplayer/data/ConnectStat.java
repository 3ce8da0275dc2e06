// Stand-in for the Youku player SDK's connection record: URL, success, response code, error text, timings and the
// response headers of one fetch.
package com.youku.upsplayer.data;

import java.util.List;
import java.util.Map;

public class ConnectStat {
    public String url;
    public boolean connect_success;
    public int response_code;
    public String errMsg;
    public long connect_time;
    public long read_time;
    public Map<String, List<String>> header;
}
