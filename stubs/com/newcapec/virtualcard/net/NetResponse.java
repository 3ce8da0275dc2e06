/* Stand-in for the campus virtual card SDK (com.newcapec.virtualcard): an HTTP answer. */
package com.newcapec.virtualcard.net;

public class NetResponse {
    private final int code;
    private final String message;
    private final String content;

    public NetResponse(int code, String message, String content) {
        this.code = code;
        this.message = message;
        this.content = content;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getContent() {
        return content;
    }
}
