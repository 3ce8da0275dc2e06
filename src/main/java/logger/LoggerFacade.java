/*
 * Static entry points that forward each logging call to the LoggerManager the provider supplies,
 * looked up again on every call. Each wrapper catches any Throwable from the logger or from a null
 * logger. It reports the Throwable through ReflectionUtil at WARNING level, and only when that
 * level is loggable, so logging never throws into the caller. Value-returning wrappers fall back
 * to an empty string or false. The bracketed label in each warning names the LoggerManager method
 * that failed, numbered by overload, so warnWithThrowable reports warn2 and errorWithDetail
 * reports error3.
 */
package logger;

import com.alipay.mobile.common.netsdkextdependapi.logger.LoggerManager;

import java.util.ArrayList;
import java.util.logging.Level;

import service.ReflectionUtil;

public class LoggerFacade {
    /**
     * Not wrapped in a try, so a failure inside the provider reaches the caller directly; the
     * wrappers below call it inside their try blocks.
     */
    public static LoggerManager getLogger() {
        return LoggerManagerProvider.getInstance().getService();
    }

    public static void putBizExternParams2(String key, String value) {
        try {
            getLogger().putBizExternParams(key, value);
        } catch (Throwable e) {
            // Checked first so the warning text is only built when WARNING output is enabled.
            if (ReflectionUtil.isLoggable(Level.WARNING)) {
                ReflectionUtil.log(Level.WARNING, "[putBizExternParams] Exception = " + e.toString(), e);
            }
        }
    }

    /**
     * Returns what the logger reports, which for the logcat default is an empty string, and an
     * empty string when the logger throws.
     */
    public static String getReleaseCode2() {
        try {
            return getLogger().getReleaseCode();
        } catch (Throwable e) {
            if (ReflectionUtil.isLoggable(Level.WARNING)) {
                ReflectionUtil.log(Level.WARNING, "[getReleaseCode] Exception = " + e.toString(), e);
            }
        }
        return "";
    }

    /**
     * Unlike the other wrappers this is an instance method, so it needs a LoggerFacade object; it
     * returns false when the logger throws.
     */
    public boolean dumpThreadStacks2(ArrayList<Integer> includeList) {
        try {
            return getLogger().dumpThreadStacks(includeList);
        } catch (Throwable e) {
            if (ReflectionUtil.isLoggable(Level.WARNING)) {
                ReflectionUtil.log(Level.WARNING, "[dumpThreadStacks] Exception = " + e.toString(), e);
            }
        }
        return false;
    }

    public static final void verbose2(String tag, String content) {
        try {
            getLogger().verbose(tag, content);
        } catch (Throwable e) {
            if (ReflectionUtil.isLoggable(Level.WARNING)) {
                ReflectionUtil.log(Level.WARNING, "[verbose] Exception = " + e.toString(), e);
            }
        }
    }

    public static final void debug2(String tag, String content) {
        try {
            getLogger().debug(tag, content);
        } catch (Throwable e) {
            if (ReflectionUtil.isLoggable(Level.WARNING)) {
                ReflectionUtil.log(Level.WARNING, "[debug] Exception = " + e.toString(), e);
            }
        }
    }

    public static final void info2(String tag, String content) {
        try {
            getLogger().info(tag, content);
        } catch (Throwable e) {
            if (ReflectionUtil.isLoggable(Level.WARNING)) {
                ReflectionUtil.log(Level.WARNING, "[info] Exception = " + e.toString(), e);
            }
        }
    }

    public static final void warn2(String tag, String content) {
        try {
            getLogger().warn(tag, content);
        } catch (Throwable e) {
            if (ReflectionUtil.isLoggable(Level.WARNING)) {
                ReflectionUtil.log(Level.WARNING, "[warn] Exception = " + e.toString(), e);
            }
        }
    }

    /**
     * Passes only the throwable and tag; the logcat default logs it with an empty message.
     */
    public static final void warnWithThrowable(String tag, Throwable throwable) {
        try {
            getLogger().warn(tag, throwable);
        } catch (Throwable e) {
            if (ReflectionUtil.isLoggable(Level.WARNING)) {
                ReflectionUtil.log(Level.WARNING, "[warn2] Exception = " + e.toString(), e);
            }
        }
    }

    public static final void errorWithThrowable(String tag, Throwable throwable) {
        try {
            getLogger().error(tag, throwable);
        } catch (Throwable e) {
            if (ReflectionUtil.isLoggable(Level.WARNING)) {
                ReflectionUtil.log(Level.WARNING, "[error2] Exception = " + e.toString(), e);
            }
        }
    }

    public static final void warnWithDetail(String tag, String message, Throwable throwable) {
        try {
            getLogger().warn(tag, message, throwable);
        } catch (Throwable e) {
            if (ReflectionUtil.isLoggable(Level.WARNING)) {
                ReflectionUtil.log(Level.WARNING, "[warn3] Exception = " + e.toString(), e);
            }
        }
    }

    public static final void errorWithDetail(String tag, String message, Throwable throwable) {
        try {
            getLogger().error(tag, message, throwable);
        } catch (Throwable e) {
            if (ReflectionUtil.isLoggable(Level.WARNING)) {
                ReflectionUtil.log(Level.WARNING, "[error3] Exception = " + e.toString(), e);
            }
        }
    }

    public static final void error2(String tag, String content) {
        try {
            getLogger().error(tag, content);
        } catch (Throwable e) {
            if (ReflectionUtil.isLoggable(Level.WARNING)) {
                ReflectionUtil.log(Level.WARNING, "[error] Exception = " + e.toString(), e);
            }
        }
    }

    public static final void printInfo2(String tag, String content) {
        try {
            getLogger().printInfo(tag, content);
        } catch (Throwable e) {
            if (ReflectionUtil.isLoggable(Level.WARNING)) {
                ReflectionUtil.log(Level.WARNING, "[printInfo] Exception = " + e.toString(), e);
            }
        }
    }

    public static final void printError2(String tag, Throwable throwable) {
        try {
            getLogger().printError(tag, throwable);
        } catch (Throwable e) {
            if (ReflectionUtil.isLoggable(Level.WARNING)) {
                ReflectionUtil.log(Level.WARNING, "[printError] Exception = " + e.toString(), e);
            }
        }
    }

    /**
     * Asks the logger to flush buffered logs to file, which the logcat default does nothing for.
     */
    public static final void flushLogs() {
        try {
            getLogger().asyncFlushLogs2File();
        } catch (Throwable e) {
            if (ReflectionUtil.isLoggable(Level.WARNING)) {
                ReflectionUtil.log(Level.WARNING, "[asyncFlushLogs2File] Exception = " + e.toString(), e);
            }
        }
    }
}
