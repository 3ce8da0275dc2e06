// Stand-in for the Youku player SDK's request data: the URL a network task fetches, with its host, cookie and
// user-agent headers and its connect timeout.
package com.youku.upsplayer.data;

public class RequestData {
    public String url;
    public String host;
    public String cookie;
    public String agent;
    public int connect_timeout;
}
