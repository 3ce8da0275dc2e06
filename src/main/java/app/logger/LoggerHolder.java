/*
 * Keeps one shared logger, created on demand or replaced by setLogger.
 */
package app.logger;

import com.alipay.android.phone.mobilesdk.socketcraft.platform.logcat.SCLogCatInterface;

import app.logprovider.LoggerProvider;

public class LoggerHolder {

    public static SCLogCatInterface logger;

    // Lazily picks the logger implementation on first use.
    public static SCLogCatInterface getLogger() {
        // Checked again under the class lock so concurrent first calls create one logger: fallback
        // if the provider is unavailable, else debug or default by debuggability.
        if (LoggerHolder.logger == null) {
            synchronized (LoggerHolder.class) {
                if (LoggerHolder.logger == null) {
                    if (!LoggerProvider.isAvailable()) {
                        LoggerHolder.logger = LoggerProvider.createFallbackLogger();
                    } else if (LoggerProvider.isDebuggable()) {
                        LoggerHolder.logger = LoggerProvider.createDebugLogger();
                    } else {
                        LoggerHolder.logger = LoggerProvider.createDefaultLogger();
                    }
                }
            }
        }

        return LoggerHolder.logger;
    }

    /**
     * Setting a logger before first use skips lazy creation; setting null makes the next getLogger
     * create one again.
     */
    public static void setLogger(SCLogCatInterface logger) {
        LoggerHolder.logger = logger;
    }

}
