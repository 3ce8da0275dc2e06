/*
 * Generic response holding an error code, a message and untyped Gson JsonObject data that callers
 * read field by field.
 */
package com.sollator.sdk.response;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class PublicGetData implements Serializable {
    private static final long serialVersionUID = 1L;

    public JsonObject data;
    public String errorCode;
    public String message;
}
