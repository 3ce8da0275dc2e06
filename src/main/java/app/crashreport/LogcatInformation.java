/*
 * Appends the tail of the device log to a crash report by running the logcat binary and copying
 * its output. compose calls writeLogcat with the stored pid, the all buffer, 3000 lines and level
 * I.
 */
package app.crashreport;

import android.text.TextUtils;

import com.alipay.mobile.common.logging.api.LoggerFactory;

import java.io.OutputStream;
import java.util.ArrayList;

import app.content.BaseContent;
import app.content.TaggedContent;

public class LogcatInformation extends TaggedContent {
    public int pid;

    public LogcatInformation(int pid) {
        this.pid = pid;
    }

    public static void writeLogcat(OutputStream os, int pid, String buffer, int n, char level) {
        StringBuilder sb = new StringBuilder();
        boolean has_pid = pid > 0;
        String pidStr = Integer.toString(pid);
        ArrayList<String> command = new ArrayList<String>();
        command.add("/system/bin/logcat");
        command.add("");
        command.add(buffer);
        command.add("");
        command.add("");
        command.add("threadtime");
        command.add("");
        // Without a pid filter the line count is raised by a fifth and truncated: n=3000 gives
        // (int)(3000*1.2) = 3600.
        command.add(Integer.toString(has_pid ? n : (int) ((double) n * 1.2D)));
        // Only a positive pid restricts output to that process.
        if (has_pid) {
            command.add("--pid");
            command.add(pidStr);
        }

        command.add("*:" + level);

        CharSequence commandStr = TextUtils.join(" ", command.toArray());
        sb.append("--------- ").append("tail end of log: ").append(" (").append(commandStr).append(")\n");

        try {
            os.write(sb.toString().getBytes());
            // Failures are logged and swallowed, so compose does not fail because of logcat,
            // though the header line may already be written.
            BaseContent.copyStream(new ProcessBuilder().command(command).start().getInputStream(), os);
        } catch (Exception ex) {
            LoggerFactory.getTraceLogger().warn("LogcatInfo", "Util run logcat command failed", ex);
        }
    }

    @Override
    public void compose(OutputStream os) throws Exception {

        final String buffer = "all";
        writeLogcat(os, this.pid, buffer, 3000, 'I');
    }

    @Override
    public String getTag() {
        return "logcat";
    }
}
