/*
 * Holds three logging flags, all false by default. logDebug ignores its tag and logs under
 * "ContentValues".
 */
package app.logging;

import android.util.Log;

public class Logs {
    public static boolean debugEnabled = false;
    public static boolean warnEnabled = false;
    public static boolean verboseEnabled = false;

    @Deprecated
    public static void logDebug(String tag, String msg) {
        Log.d("ContentValues", msg);
    }

}
