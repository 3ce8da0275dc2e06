package com.sollator.sdk.utils;

public class TimeUtil {

    /** Unix time in seconds, as the login signature and form carry it. */
    public static String getTimestamp(long millis) {
        return String.valueOf(millis / 1000);
    }
}
