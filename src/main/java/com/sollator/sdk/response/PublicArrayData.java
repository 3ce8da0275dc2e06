/*
 * Generic response holding an error code, a message and raw Gson JsonArray data for callers to
 * read.
 */
package com.sollator.sdk.response;

import com.google.gson.JsonArray;

import java.io.Serializable;

public class PublicArrayData implements Serializable {
    private static final long serialVersionUID = 1L;

    public JsonArray data;
    public String errorCode;
    public String message;
}
