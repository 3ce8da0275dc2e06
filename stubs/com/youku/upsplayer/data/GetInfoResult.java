// Stand-in for the Youku player SDK's fetch result: the body text, the headers and the connection record.
package com.youku.upsplayer.data;

import java.util.List;
import java.util.Map;

public class GetInfoResult {
    public final String data;
    public final Map<String, List<String>> header;
    public final ConnectStat connectStat;

    public GetInfoResult(String data, Map<String, List<String>> header, ConnectStat connectStat) {
        this.data = data;
        this.header = header;
        this.connectStat = connectStat;
    }
}
