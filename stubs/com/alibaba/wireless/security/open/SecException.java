// Stand-in for the SecurityGuard SDK's exception (com.alibaba.wireless.security.open.SecException): a message and
// an error code.
package com.alibaba.wireless.security.open;

public class SecException extends Exception {
    private final int errorCode;

    public SecException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() { return errorCode; }
}
