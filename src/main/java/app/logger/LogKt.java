/*
 * Static facade that forwards each log call to the logger held by LoggerHolder. Each method
 * fetches the logger on every call, so a logger set later with setLogger takes effect at once, and
 * the first call triggers lazy creation.
 */
package app.logger;

import com.alipay.android.phone.mobilesdk.socketcraft.platform.logcat.SCLogCatInterface;

public final class LogKt {


    public static final void logDebug(String tag, String msg) {
        // String.valueOf turns a null tag into the text null, so the logger is never given a null
        // tag; every method here does the same.
        LoggerHolder
                .getLogger()
                .debug("".concat(String.valueOf(tag)), msg);
    }

    public static final void logError(String tag, String msg) {
        LoggerHolder.getLogger().error("".concat(String.valueOf(tag)), msg);
    }

    public static final void logErrorWithThrowableAndMessage(String tag, String msg, Throwable e) {
        LoggerHolder.getLogger().error("".concat(String.valueOf(tag)), msg, e);
    }

    public static final void logErrorThrowable(String tag, Throwable e) {
        LoggerHolder.getLogger().error("".concat(String.valueOf(tag)), e);
    }

    /**
     * Returns the same instance the log methods use, creating it on first call.
     */
    public static SCLogCatInterface getLogger() {
        return LoggerHolder.getLogger();
    }

    public static final void logInfo(String tag, String msg) {
        LoggerHolder.getLogger().info("".concat(String.valueOf(tag)), msg);
    }


    /**
     * printError and printInfo map to separate interface methods from error and info; what differs
     * depends on the logger implementation.
     */
    public static final void logPrintError(String tag, Throwable e) {
        LoggerHolder.getLogger().printError("".concat(String.valueOf(tag)), e);
    }


    public static final void logPrintInfo(String tag, String msg) {
        LoggerHolder.getLogger().printInfo("".concat(String.valueOf(tag)), msg);
    }


    public static final void logVerbose(String tag, String msg) {
        LoggerHolder.getLogger().verbose("".concat(String.valueOf(tag)), msg);
    }

    public static final void logWarn(String tag, String msg) {
        LoggerHolder.getLogger().warn("".concat(String.valueOf(tag)), msg);
    }

    public static final void logWarnWithThrowableAndMessage(String tag, String msg, Throwable e) {
        LoggerHolder.getLogger().warn("".concat(String.valueOf(tag)), msg, e);
    }

    public static final void logWarnThrowable(String tag, Throwable e) {
        LoggerHolder.getLogger().warn("".concat(String.valueOf(tag)), e);
    }

}
