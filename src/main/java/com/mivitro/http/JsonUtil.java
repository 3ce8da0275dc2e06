/*
 * Converts between JSON text and Java objects, creating a new Gson on every call. fromJson2 and
 * fromJsonList check only the outer brackets of the trimmed text and return null when they don't
 * match, so malformed content inside still reaches Gson; fromJsonMap does no pre-check.
 */
package com.mivitro.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Json与java对象互转
 */

public class JsonUtil {

    public static <T> T fromJson2(String s, Class<T> clz){
        if(isJsonObject(s)){
           return new Gson().fromJson(s,clz);
        }
        return null;
    }

    public static <T> Map<String,T> fromJsonMap(String s, Class<T> clz){

    // The parameterized token makes Gson build a HashMap with each value parsed as clz.
    return new Gson().fromJson(s, TypeToken.getParameterized(HashMap.class, String.class, clz).getType());
    }

    public static <T> List<T> fromJsonList(String s,TypeToken<List<T>> t){
        if (isJsonArray(s)) {
            return new Gson().fromJson(s, t.getType());
        }
        return null;
    }

    /**
     * Looks only at the first and last non-blank characters, e.g. " {a} " passes while "{]" fails;
     * null or blank input is false.
     */
    public static boolean isJsonObject(String key) {
        if (key == null || key.trim().isEmpty()) {
            return false;
        }
        String k = key.trim();
        return "{".equals(k.substring(0, 1)) && "}".equals(k.substring(k.length() - 1));
    }

    public static boolean isJsonArray(String key) {
        if ( key == null || key.trim().isEmpty()) {
            return false;
        }
        String k = key.trim();
        return "[".equals(k.substring(0, 1)) && "]".equals(k.substring(k.length() - 1));
    }

    public static String toJson2(Object obj){
        return new Gson().toJson(obj);
    }
}
