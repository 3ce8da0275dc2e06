/*
 * Auto-hides a view after a period of no activity. Starting or resetting the timer posts a delayed
 * runnable on the main looper, which sends MSG_HIDE to HideHandler, and the handler turns the view
 * INVISIBLE if it is still VISIBLE. All three timer methods share one runnable, so each call first
 * cancels any pending hide runnable before doing anything else.
 */
package com.sollator.sdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

public class HideControl {
    /**
     * Hide delay in milliseconds, which is 30 seconds.
     */
    public final static int TIME_VIEW_DELAY = 30000;
    public final static int MSG_HIDE = 1;
    private final HideHandler mHideHandler;
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            mHideHandler.obtainMessage(HideControl.MSG_HIDE).sendToTarget();
        }
    };

    private final View mHideView;

    public static class HideHandler extends Handler {

        WeakReference<View> mView;

        public HideHandler(@NonNull Looper looper, View view) {

            super(looper);
            mView = new WeakReference<>(view);

        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            // A GONE view is left as it is; only a VISIBLE one is hidden.
            if (msg.what == MSG_HIDE && mView.get().getVisibility() == View.VISIBLE) {

                mView.get().setVisibility(View.INVISIBLE);

            }

        }
    }

    public HideControl(View view) {

        mHideHandler = new HideHandler(Looper.getMainLooper(),view);
        mHideView = view;

    }

    public void startHideTimer() {

        mHideHandler.removeCallbacks(mHideRunnable);

        // Only INVISIBLE is undone here, so a view set to GONE stays GONE while the timer still
        // runs.
        if (mHideView.getVisibility() == View.INVISIBLE) {
            mHideView.setVisibility(View.VISIBLE);
        }

        mHideHandler.postDelayed(mHideRunnable, TIME_VIEW_DELAY);

    }

    public void resetHideTimer() {

        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, TIME_VIEW_DELAY);

    }

    public void endHideTimer() {

        mHideHandler.removeCallbacks(mHideRunnable);

    }

}
