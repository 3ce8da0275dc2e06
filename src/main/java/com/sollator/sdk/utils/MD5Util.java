/*
 * Hashes text with MD5 and builds request signatures from a parameter map; the signature method
 * hashes the sorted, joined parameters through getMd5.
 */
package com.sollator.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class MD5Util {

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String getMd5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte into 0–255, and %02x pads small values:
                // -1 becomes "ff" and 10 becomes "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /** Request signature: upper-case MD5 of the parameters sorted by name, as "k1=v1&k2=v2". */
    public static String getAppSignByMap(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts keys in String order, so {b=2, a=1} becomes "a=1&b=2"; values are appended
        // as they are, without encoding, and a null value appears as "null".
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return getMd5(sb.toString()).toUpperCase();
    }
}
