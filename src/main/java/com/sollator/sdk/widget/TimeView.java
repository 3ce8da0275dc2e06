package com.sollator.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

/**
 * Counts a running device's remaining time down as "mm:ss"; at zero it posts the event "time_over".
 */
public class TimeView extends TextView {
    private int remaining;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (remaining > 0) {
                remaining--;
            }
            show();
            if (remaining <= 0) {
                EventBus.getDefault().q("time_over");
            } else {
                postDelayed(this, 1000);
            }
        }
    };

    public TimeView(Context context) {
        super(context);
    }

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTime(int seconds) {
        removeCallbacks(tick);
        remaining = Math.max(seconds, 0);
        show();
        // At 0 the event still comes a second later: the Bluetooth pages answer "time_over" by
        // querying the device again, which may report 0 seconds while it is still running.
        postDelayed(tick, 1000);
    }

    public void stopTimer() {
        removeCallbacks(tick);
    }

    private void show() {
        setText(String.format(Locale.getDefault(), "%02d:%02d", remaining / 60, remaining % 60));
    }
}
