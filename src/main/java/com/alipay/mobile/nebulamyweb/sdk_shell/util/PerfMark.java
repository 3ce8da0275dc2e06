/*
 * Named timestamps for MYWeb startup timing. The four static marks for init and UI wait are shared
 * by every PerfTimeline. Each timeline lists them first, then appends the marks created by addMark
 * and remembers the earliest one for comparison with the end of init.
 */
package com.alipay.mobile.nebulamyweb.sdk_shell.util;

import android.os.SystemClock;

import java.util.ArrayList;

public class PerfMark {
    public final String name;
    /**
     * Zero means not yet marked; the field is volatile so that a time set on one thread is visible
     * on others.
     */
    public volatile long timeMillis;

    public static class PerfTimeline {
        public PerfMark firstMark;
        public ArrayList<PerfMark> marks = new ArrayList<>();

        public PerfTimeline() {
            marks.add(INIT_BEFORE);
            marks.add(INIT_AFTER);
            marks.add(WAIT_UI_BEFORE);
            marks.add(WAIT_UI_AFTER);
        }

        /**
         * False until a mark is added; if INIT_AFTER was never marked, its time is 0 and this is
         * false as well. Example: a first mark at 500 and INIT_AFTER at 800 give true.
         */
        public boolean isStartedBeforeInit() {
            return firstMark != null && firstMark.getTime() < INIT_AFTER.getTime();
        }

        public PerfTimeline addMark(final String markName) {
            PerfMark mark = new PerfMark(markName).markNow();
            if (firstMark == null) {
                firstMark = mark;
            }
            marks.add(mark);
            return this;
        }
    }

    public static final PerfMark INIT_BEFORE = new PerfMark("MYWEBVIEW_INIT_BEFORE");
    public static final PerfMark INIT_AFTER = new PerfMark("MYWEBVIEW_INIT_AFTER");
    public static final PerfMark WAIT_UI_BEFORE = new PerfMark("MYWEBVIEW_WAIT_UI_BEFORE");
    public static final PerfMark WAIT_UI_AFTER = new PerfMark("MYWEBVIEW_WAIT_UI_AFTER");

    public PerfMark(final String name) {
        this.name = name;
        this.timeMillis = 0;
    }

    public String getName() {
        return name;
    }

    public PerfMark markNow() {
        // elapsedRealtime counts from boot and does not jump with wall-clock changes, so marks can
        // be compared with each other.
        long now = SystemClock.elapsedRealtime();
        // Only the earliest call counts: a later markNow leaves an existing smaller time
        // unchanged.
        if (timeMillis == 0 || timeMillis > now) {
            timeMillis = now;
        }
        return this;
    }

    public long getTime() {
        return timeMillis;
    }
}
