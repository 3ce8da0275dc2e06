/*
 * Extracts process and thread ids from a native crash log. parseThreads scans the text for header
 * lines of the form "pid: N tid: M >>> name <<<" and turns each one into a CrashThreadInfo holding
 * that pid/tid pair. Parsing never throws: problems are logged, and whatever was collected up to
 * that point is returned.
 */
package com.alipay.mobile.nebulamyweb.sdk_shell.util;

import android.text.TextUtils;

import com.alipay.mobile.nebula.util.H5Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CrashThreadInfo {
    public static final String TAG = "NativeCrashLogParser";
    /**
     * MULTILINE lets ^ and $ match at each line, so every header line in a multi-line log is
     * found; the name between the markers may not contain whitespace.
     */
    public static final Pattern THREAD_PATTERN = Pattern.compile("^pid:\\s+(\\d+)\\s+tid:\\s+(\\d+)\\s+>>>\\s+\\S+\\s+<<<$", Pattern.MULTILINE);
    public static final Pattern NUMBER_PATTERN = Pattern.compile("\\d+");
    public int pid;
    public int tid;

    public CrashThreadInfo(int pid, int tid) {
        this.pid = pid;
        this.tid = tid;
    }

    /**
     * Returns an empty list for null or empty input. Example: "pid: 12 tid: 34 >>> app <<<" yields
     * one entry with pid 12 and tid 34.
     */
    public static List<CrashThreadInfo> parseThreads(String crashLog) {
        List<CrashThreadInfo> crashThreadInfos = new ArrayList<>();
        try {
            if (TextUtils.isEmpty(crashLog)) {
                H5Log.e(TAG, "fileContent is empty");
                return crashThreadInfos;
            }

            Matcher threadMatcher = THREAD_PATTERN.matcher(crashLog);
            while (threadMatcher.find()) {
                String threadString = threadMatcher.group();
                H5Log.d(TAG, "PATTERN_FIND_PID_TID start: " + threadMatcher.start() + ", end: " + threadMatcher.end() + ", group: " + threadString);

                // Re-scans the matched line for runs of digits; because the name follows the ids,
                // the first run is the pid and the second is the tid.
                Matcher numberMatcher = NUMBER_PATTERN.matcher(threadString);
                if (numberMatcher.find()) {
                    // A digit run too large for int makes parseInt throw; the outer catch logs it,
                    // which ends the scan with only the entries found before it.
                    int pid = Integer.parseInt(numberMatcher.group());
                    H5Log.d(TAG, "PATTERN_FIND_INTEGER mPid: " + pid);

                    if (numberMatcher.find()) {
                        int tid = Integer.parseInt(numberMatcher.group());
                        H5Log.d(TAG, "PATTERN_FIND_INTEGER mTid: " + tid);

                        // no need to check duplicate
                        crashThreadInfos.add(new CrashThreadInfo(pid, tid));
                    } else {
                        H5Log.e(TAG, "PATTERN_FIND_INTEGER no tid found!!!");
                    }
                } else {
                    H5Log.e(TAG, "PATTERN_FIND_INTEGER no pid found!!!");
                }
            }
        } catch (Throwable e) {
            H5Log.e(TAG, "parse log failed!!!", e);
        }

        return crashThreadInfos;
    }

    public int getTid() {
        return tid;
    }

    public int getPid() {
        return pid;
    }
}
