package logging;

import android.util.Log;

/**
 * Log lines of the MP adapters.
 */
public class MPLogger {

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
