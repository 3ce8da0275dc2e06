/*
 * Supplies the loggers the socketcraft library uses: logcat loggers with a minimum level, or a
 * standard-output logger where Android's Log class cannot be loaded. Nothing here chooses among
 * them; isAvailable and isDebuggable report the two facts a caller needs, and each returns false
 * on any error instead of throwing.
 */
package app.logprovider;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.alipay.android.phone.mobilesdk.socketcraft.platform.logcat.SCLogCatInterface;
import com.alipay.mobile.framework.LauncherApplicationAgent;

import app.logger.StdoutLogger;

/**
 * Picks the socketcraft logger: logcat when Android's log is there (every level when the app is debuggable,
 * info and above otherwise), else standard output.
 */
public class LoggerProvider {
    public static boolean isAvailable() {
        try {
            // Loading by name lets the check return false instead of failing when Android classes
            // are absent, as on a plain JVM.
            Class.forName("android.util.Log");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean isDebuggable() {
        try {
            // Any error on the way to the application info counts as not debuggable.
            ApplicationInfo info = LauncherApplicationAgent.getInstance().getApplicationContext().getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Throwable t) {
            return false;
        }
    }

    public static SCLogCatInterface createDebugLogger() {
        return new LogcatLogger(Log.VERBOSE);
    }

    public static SCLogCatInterface createDefaultLogger() {
        return new LogcatLogger(Log.INFO);
    }

    public static SCLogCatInterface createFallbackLogger() {
        return new StdoutLogger();
    }

    static final class LogcatLogger implements SCLogCatInterface {
        private final int minLevel;

        LogcatLogger(int minLevel) {
            this.minLevel = minLevel;
        }

        private void log(int level, String tag, String msg, Throwable e) {
            // Android's levels rise from VERBOSE to ERROR, so with INFO as the minimum, verbose
            // and debug calls are dropped.
            if (level < minLevel) return;
            // A stack trace follows the message on a new line; without a throwable, a null message
            // prints as "null".
            Log.println(level, tag, e == null ? String.valueOf(msg) : msg + "\n" + Log.getStackTraceString(e));
        }

        public void verbose(String tag, String msg) { log(Log.VERBOSE, tag, msg, null); }
        public void debug(String tag, String msg) { log(Log.DEBUG, tag, msg, null); }
        public void info(String tag, String msg) { log(Log.INFO, tag, msg, null); }
        public void printInfo(String tag, String msg) { log(Log.INFO, tag, msg, null); }
        public void warn(String tag, String msg) { log(Log.WARN, tag, msg, null); }
        /**
         * Throwable-only overloads pass an empty message, so the output starts with a newline and
         * then the trace.
         */
        public void warn(String tag, Throwable e) { log(Log.WARN, tag, "", e); }
        public void warn(String tag, String msg, Throwable e) { log(Log.WARN, tag, msg, e); }
        public void error(String tag, String msg) { log(Log.ERROR, tag, msg, null); }
        public void error(String tag, Throwable e) { log(Log.ERROR, tag, "", e); }
        public void error(String tag, String msg, Throwable e) { log(Log.ERROR, tag, msg, e); }
        public void printError(String tag, Throwable e) { log(Log.ERROR, tag, "", e); }
    }
}
