/*
 * Logger that prints each message as one line on standard output, prefixed with local date, thread
 * id, thread name, a label and the tag. Message methods build the prefix with createPrefix,
 * throwable variants add stack trace text from format, and print looks up System.out and println
 * by reflection, swallowing any failure so printing errors are not raised to callers.
 */
package app.logger;

import com.alipay.android.phone.mobilesdk.socketcraft.platform.logcat.SCLogCatInterface;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Date;

public class StdoutLogger implements SCLogCatInterface {

    public String format(Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        try {
            // Looks up a public method taking a PrintWriter by reflection and invokes it on the
            // throwable; any failure is swallowed, and the method returns whatever reached sw.
            Method declaredMethod = e.getClass().getMethod(String.format("", "print", "Stack", "Trace"), PrintWriter.class);
            declaredMethod.invoke(e, pw);

            pw.flush();
        } catch (Throwable throwable) {
        }

        return sw.toString();
    }

    public final String createPrefix(String tag, String label) {
        // Date.toLocaleString uses the default locale and time zone, so prefixes vary with device
        // settings.
        return new Date().toLocaleString() + " " + Thread.currentThread().getId() + " " + Thread.currentThread().getName() + " " + label + " " + tag + " ";
    }

    public final void print(String msg, Throwable e) {
        if (e != null) {
            msg += "" + format(e);
        }

        print(msg);
    }

    // Writes to System.out through reflection.
    public final void print(String msg) {
        try {
            Class<?> systemClass = System.class;
            Object out = systemClass.getField("out").get(systemClass);

            out.getClass().getMethod("println", String.class).invoke(out, msg);
        } catch (Throwable ignored) {

        }
    }

    @Override
    public void debug(String tag, String msg) {
        print(createPrefix(tag, "") + "" + msg);
    }

    @Override
    public void error(String tag, String msg) {
        print(createPrefix(tag, "") + ":" + msg, null);
    }

    @Override
    public void info(String tag, String msg) {
        print(createPrefix(tag, "") + "" + msg);
    }

    @Override
    public void printError(String tag, Throwable e) {
        // printError and printInfo just reuse error and info.
        error(tag, e);
    }

    @Override
    public void printInfo(String tag, String msg) {
        info(tag, msg);
    }

    @Override
    public void verbose(String tag, String msg) {
        print(createPrefix(tag, "") + "" + msg);
    }

    @Override
    public void warn(String tag, String msg) {
        print(createPrefix(tag, "") + "" + msg);
    }

    @Override
    public void error(String tag, Throwable e) {
        // With no message, the line is only the prefix followed by the trace text.
        print(createPrefix(tag, ""), e);
    }

    @Override
    public void warn(String tag, Throwable e) {
        print(createPrefix(tag, ""), e);
    }

    @Override
    public void error(String tag, String msg, Throwable e) {
        print(createPrefix(tag, "") + ":" + msg, e);
    }

    @Override
    public void warn(String tag, String msg, Throwable e) {
        print(createPrefix(tag, "") + ":" + msg, e);
    }
}
