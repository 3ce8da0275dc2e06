/* Stand-in for EventBus (org.greenrobot.eventbus): its logger, as app/errors calls it. */
package org.greenrobot.eventbus;

import android.util.Log;

import java.util.logging.Level;

public interface Logger {

    void log(Level level, String msg);

    void log(Level level, String msg, Throwable th);

    class AndroidLogger implements Logger {
        private final String tag;

        public AndroidLogger(String tag) {
            this.tag = tag;
        }

        /**
         * EventBus's AndroidLogger writes nothing for Level.OFF; this one logs it at ERROR.
         */
        @Override
        public void log(Level level, String msg) {
            Log.println(priority(level), tag, msg);
        }

        @Override
        public void log(Level level, String msg, Throwable th) {
            Log.println(priority(level), tag, msg + "\n" + Log.getStackTraceString(th));
        }

        private static int priority(Level level) {
            int value = level.intValue();
            if (value < Level.INFO.intValue()) return Log.DEBUG;
            if (value < Level.WARNING.intValue()) return Log.INFO;
            if (value < Level.SEVERE.intValue()) return Log.WARN;
            return Log.ERROR;
        }
    }

    class Default {
        public static Logger get() {
            return new AndroidLogger("EventBus");
        }
    }
}
