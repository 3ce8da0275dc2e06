package logging2;

import android.util.Log;

/**
 * A small wrapper around android Log class.
 *
 */
public class LogUtil2 {

/**
 * These levels equal the android.util.Log priorities, so they can be passed directly to println
 * and isLoggable.
 */
public static final int VERBOSE = 2;

public static final int DEBUG   = 3;

public static final int INFO    = 4;

public static final int WARN    = 5;

public static final int ERROR   = 6;

public static final int ASSERT  = 7;

/**
 * Every message tag gets this prefix, e.g. prefixTag("Net") gives "_V_Net".
 */
public static final String TAG_PREFIX = "_V_";

/**
 * Log debug message to logcat.
 */
public static int debug(String tag, String msg) {
    // Each method returns whatever the matching android.util.Log call returns.
    return Log.d(prefixTag(tag), msg);
}

/**
 * Log debug message and exception to logcat.
 */
public static int debug(String tag, String msg, Throwable tr) {
    return Log.d(prefixTag(tag), msg, tr);
}

/**
 * Log error message to logcat.
 */
public static int error(String tag,String msg) {
    return Log.e(prefixTag(tag), msg);
}

/**
 * Log error message and exception to logcat.
 */
public static int error(String tag,String msg,Throwable tr) {
    return Log.e(prefixTag(tag), msg,tr);
}

/**
 * Return stack trace from exception that can be logged or
 * displayed etc.
 */
public static String getStackTraceText(Throwable tr) {
    return Log.getStackTraceString(tr);
}

/**
 * Send an informative message to log.
 */
public static int info(String tag, String msg) {
    return Log.i(prefixTag(tag), msg);
}

/**
 * Send an informative message to log.
 */
public static int info(String tag, String msg, Throwable tr) {
    return Log.i(prefixTag(tag), msg, tr);
}

/**
 * Check if your tag is loggable with sufficient priority. The tag is used
 * without prefix. Usage:<br>
 * 
 * <pre>
 * <code>
 * if(LogUtil2.isLoggable(TAG, LogUtil2.ERROR)){
 *     // compute a heavy computation
 *     LogUtil2.error(TAG,"message from compute result:"+computedData);
 * }
 * </code>
 * </pre>
 */
public static boolean isLoggable(String tag, int loggingLevel) {
    // Checks the tag exactly as given, while messages are written under prefixTag(tag). A per-tag
    // log level must therefore be set for the unprefixed tag.
    return Log.isLoggable(tag, loggingLevel);
}

/**
 * Low-level logging routine which does particular priority logging.
 */
public static int println(int level, String tag, String msg) {
    return Log.println(level, prefixTag(tag), msg);
}

/**
 * Log verbose message to logcat.
 */
public static int verbose(String tag, String msg) {
    return Log.v(prefixTag(tag), msg);
}

/**
 * Log verbose message and exception to logcat.
 */
public static int verbose(String tag, String msg, Throwable tr) {
    return Log.v(prefixTag(tag), msg, tr);
}

public static String prefixTag(String tag) {
    // A null tag still yields a tag here, "_V_null", through string concatenation.
    return (TAG_PREFIX + tag);
}

/**
 * Log warning message to logcat.
 */
public static int warn(String tag, String msg) {
    return Log.w(prefixTag(tag), msg);
}

/**
 * Log warning message and exception to logcat.
 */
public static int warn(String tag, String msg, Throwable tr) {
    return Log.w(prefixTag(tag), msg, tr);
}

/**
 * Log exception to logcat.
 */
public static int warn(String tag, Throwable tr) {
    return Log.w(prefixTag(tag), tr);
}

/**
 * Log that something went wrong.
 */
public static int wtf(String tag, String msg) {
    // The wtf calls go through the platform's terrible-failure path, which on some system
    // configurations can end the process.
    return Log.wtf(prefixTag(tag), msg);
}

/**
 * Log that something went wrong.
 */
public static int wtf(String tag, String msg, Throwable tr) {
    return Log.wtf(prefixTag(tag), msg, tr);
}

/**
 * Log that something went wrong.
 */
public static int wtf(String tag, Throwable tr) {
    return Log.wtf(prefixTag(tag), tr);
}

}
