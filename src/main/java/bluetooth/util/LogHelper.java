package bluetooth.util;

import android.util.Log;

public class LogHelper {

    public static void logError(Throwable e) {
        Log.e("bluetooth", "error", e);
    }
}
