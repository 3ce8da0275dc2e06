package log;

import android.util.Log;

/** Logs a failure caught while invoking a proxied method. */
public class LogHelper {
    public static void logError(Throwable t) {
        Log.e("Proxy", String.valueOf(t), t);
    }
}
