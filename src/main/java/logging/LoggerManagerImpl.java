/*
 * Forwards each logging call to the trace logger from LoggerFactory, with one method per level and
 * overload. Every logging method catches any Throwable from the trace logger and reports it to
 * Android logcat under the tag "DefaultLoggerManager", so a logging failure never reaches the
 * caller. The release-code, flush and extern-param methods call LoggerFactory.getLogContext()
 * without such a guard, so their exceptions do propagate.
 */
package logging;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;

import java.util.ArrayList;

import logger.LogcatLoggerManager;

@MpaasClassInfo(BundleName = "android-phone-mobilesdk-netsdkextdepend", ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilesdk-netsdkextdepend")
public class LoggerManagerImpl extends LogcatLoggerManager {

    public LoggerManagerImpl() {
    }

    @Override
    public void debug(String logBizName, String msg) {
        // Catching Throwable rather than Exception also traps Errors, such as a class that fails
        // to load, so they are reported instead of thrown.
        try {
            LoggerFactory.getTraceLogger().debug(logBizName, msg);
        } catch (Throwable t) {
            // The bracketed method label tells which forwarder failed; the same pattern repeats in
            // each logging method below.
            android.util.Log.e("DefaultLoggerManager", "[debug] Exception: " + t.toString());
        }
    }

    @Override
    public void verbose(String logBizName, String msg) {
        try {
            LoggerFactory.getTraceLogger().verbose(logBizName, msg);
        } catch (Throwable t) {
            android.util.Log.e("DefaultLoggerManager", "[verbose] Exception: " + t.toString());
        }
    }

    @Override
    public void info(String logBizName, String msg) {
        try {
            LoggerFactory.getTraceLogger().info(logBizName, msg);
        } catch (Throwable t) {
            android.util.Log.e("DefaultLoggerManager", "[info] Exception: " + t.toString());
        }
    }

    @Override
    public void printInfo(String msg, String obj) {
        try {
            // Unlike the level methods, this uses the trace logger's print with msg first and obj
            // second, and passes no business name.
            LoggerFactory.getTraceLogger().print(msg, obj);
        } catch (Throwable t) {
            android.util.Log.e("DefaultLoggerManager", "[printInfo] Exception: " + t.toString());
        }
    }

    @Override
    public void warn(String logBizName, String msg) {
        try {
            LoggerFactory.getTraceLogger().warn(logBizName, msg);
        } catch (Throwable t) {
            android.util.Log.e("DefaultLoggerManager", "[warn] Exception: " + t.toString());
        }
    }

    @Override
    public void error(String logBizName, String msg) {
        try {
            LoggerFactory.getTraceLogger().error(logBizName, msg);
        } catch (Throwable t) {
            android.util.Log.e("DefaultLoggerManager", "[error] Exception: " + t.toString());
        }
    }

    @Override
    public void printError(String msg, Throwable e) {
        try {
            // The same print entry point as printInfo, here given the Throwable instead of a
            // string.
            LoggerFactory.getTraceLogger().print(msg, e);
        } catch (Throwable t) {
            android.util.Log.e("DefaultLoggerManager", "[printError] Exception: " + t.toString());
        }
    }

    @Override
    public void warn(String logBizName, Throwable throwable) {
        try {
            LoggerFactory.getTraceLogger().warn(logBizName, throwable);
        } catch (Throwable t) {
            // All three warn overloads use the label "[warn]", so logcat output alone does not
            // show which overload failed.
            android.util.Log.e("DefaultLoggerManager", "[warn] Exception: " + t.toString());
        }
    }

    @Override
    public void error(String logBizName, Throwable throwable) {
        try {
            LoggerFactory.getTraceLogger().error(logBizName, throwable);
        } catch (Throwable t) {
            android.util.Log.e("DefaultLoggerManager", "[error] Exception: " + t.toString());
        }
    }

    @Override
    public void warn(String logBizName, String msg, Throwable throwable) {
        try {
            LoggerFactory.getTraceLogger().warn(logBizName, msg, throwable);
        } catch (Throwable t) {
            android.util.Log.e("DefaultLoggerManager", "[warn] Exception: " + t.toString());
        }
    }

    @Override
    public void error(String logBizName, String msg, Throwable throwable) {
        try {
            LoggerFactory.getTraceLogger().error(logBizName, msg, throwable);
        } catch (Throwable t) {
            android.util.Log.e("DefaultLoggerManager", "[error] Exception: " + t.toString());
        }
    }

    @Override
    public String getReleaseCode() {
        // Not guarded, unlike the logging methods: a failure in LoggerFactory or the log context
        // reaches the caller.
        return LoggerFactory.getLogContext().getReleaseCode();
    }

    @Override
    public void asyncFlushLogs2File() {
        // The default flush runs first and the log named "applog" second, both with false; if the
        // first call throws, the second is skipped.
        LoggerFactory.getLogContext().flush(false);
        LoggerFactory.getLogContext().flush("applog", false);
    }

    @Override
    public void putBizExternParams(String key, String value) {
        // The key and value are passed on unchanged, with no null check at this level.
        LoggerFactory.getLogContext().putBizExternParams(key, value);
    }

    @Override
    public boolean dumpThreadStacks(ArrayList<Integer> arrayList) {
        return false;
    }
}
