package com.sollator.sdk.response;

import java.io.Serializable;

/**
 * The frame of every server reply: {errorCode, message, data}.
 */
public class BaseEntity implements Serializable {
    private String errorCode;
    private String message;

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
