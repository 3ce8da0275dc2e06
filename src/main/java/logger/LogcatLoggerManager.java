/*
 * Default LoggerManager that writes each message straight to Android's logcat under the caller's
 * tag. The overloads that take only a Throwable pass an empty message, so logcat still prints the
 * stack trace. printInfo and printError log exactly like info and the Throwable-only error.
 * Operations with no logcat equivalent do nothing or return neutral values: no business parameters
 * are stored, the release code is empty, thread dumps report false and there is no file buffer to
 * flush.
 */
package logger;

import android.util.Log;

import com.alipay.mobile.common.netsdkextdependapi.logger.LoggerManager;

import java.util.ArrayList;

public class LogcatLoggerManager implements LoggerManager {

    @Override
    public void putBizExternParams(String key, String value) {
    }

    @Override
    public String getReleaseCode() {
        return "";
    }

    @Override
    public boolean dumpThreadStacks(ArrayList<Integer> includeList) {
        return false;
    }

    @Override
    public void verbose(String tag, String content) {
        Log.v(tag, content);
    }

    @Override
    public void debug(String tag, String content) {
        Log.d(tag, content);
    }

    @Override
    public void info(String tag, String content) {
        Log.i(tag, content);
    }

    @Override
    public void warn(String tag, String content) {
        Log.w(tag, content);
    }

    @Override
    public void warn(String tag, Throwable throwable) {
        Log.w(tag, "", throwable);
    }

    @Override
    public void error(String tag, Throwable throwable) {
        Log.e(tag, "", throwable);
    }

    @Override
    public void warn(String tag, String content, Throwable throwable) {
        Log.w(tag, content, throwable);
    }

    @Override
    public void error(String tag, String content, Throwable throwable) {
        Log.e(tag, content, throwable);
    }

    @Override
    public void error(String tag, String content) {
        Log.e(tag, content);
    }

    @Override
    public void printInfo(String tag, String content) {
        Log.i(tag, content);
    }

    @Override
    public void printError(String tag, Throwable throwable) {
        Log.e(tag, "", throwable);
    }

    @Override
    public void asyncFlushLogs2File() {
    }
}
