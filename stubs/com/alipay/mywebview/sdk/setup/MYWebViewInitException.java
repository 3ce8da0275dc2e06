/*
 * Stand-in for the MYWeb SDK's init failure: an error code with its message and cause.
 */
package com.alipay.mywebview.sdk.setup;

public class MYWebViewInitException extends Exception {
    private final int code;

    public MYWebViewInitException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
