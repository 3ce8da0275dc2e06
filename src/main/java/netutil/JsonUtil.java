/*
 * JSON helpers for quoting a string for embedding in JavaScript, merging two objects into a new
 * one, and setting a key or removing it when the value is null.
 */
package netutil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * JSONObject.quote adds surrounding double quotes and JSON escapes; escaping single quotes as
     * well lets the result sit inside a single-quoted script string. Failure gives "".
     */
    public static String escapeForJs(String jsonString) {
        try {
            return JSONObject.quote(jsonString).replace("'", "\\'");
        } catch (Throwable e) {
            LogUtil2.log("", "escapeJsonStringError");
            LogUtil2.logError(e);
            return "";
        }
    }

    /**
     * Copies first, then second, so on a duplicate key the value from second wins. Null inputs are
     * skipped. A JSONException stops the copy and returns what was merged so far.
     */
    public static JSONObject mergeJson(JSONObject first, JSONObject second) {
        JSONObject newJo = new JSONObject();

        try {
            JSONObject[] jsons = new JSONObject[]{first, second};
            for (JSONObject json : jsons) {
                if (json != null) {
                    Iterator iterator = json.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        newJo.put(key, json.get(key));
                    }
                }
            }

        } catch (JSONException e) {
            LogUtil2.logError(e);
        }

        return newJo;
    }

    /**
     * A null json or key is a no-op, and a null value removes the key instead of storing it.
     */
    public static void putBooleanOrRemove(JSONObject json, String key, Boolean value) throws JSONException {
        if (json == null || key == null) {
            return;
        }
        if (value == null) {
            json.remove(key);
        } else {
            json.put(key, value);
        }
    }

    public static void putStringOrRemove(JSONObject json, String key, String value) throws JSONException {
        if (json == null || key == null) {
            return;
        }
        if (value == null) {
            json.remove(key);
        } else {
            json.put(key, value);
        }
    }
}
