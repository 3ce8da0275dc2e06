package netutil;

/**
 * Log helper of the netutil classes: a message under a tag, or a caught error.
 */
public final class LogUtil2 {
    public static final String TAG = "netutil";

    private LogUtil2() {
    }

    public static void log(String tag, String msg) {
        logging2.LogUtil2.debug(tag, msg);
    }

    public static void logError(Throwable t) {
        logging2.LogUtil2.error(TAG, String.valueOf(t), t);
    }
}
