// Stand-in for the mPaaS transport core's call failure (HttpException): an error code and message.
package com.alipay.mobile.common.transport.http;

public class HttpException extends Exception {
    private final int code;

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public HttpException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() { return code; }
}
