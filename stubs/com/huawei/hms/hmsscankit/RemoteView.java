/*
 * Stand-in for Huawei HMS Scan Kit's RemoteView (served only from Huawei's repository), the live camera scanner view.
 * There is no camera here: the view keeps its settings, callbacks and scanning state, and hands any frame given to
 * it (onFrame) to zxing core through ScanUtil, reporting a found code to the result callback while scanning runs.
 */
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

public class RemoteView extends FrameLayout {
    private final Rect boundingBox;
    private final boolean continuouslyScan;
    private final boolean returnBitmap;
    private OnResultCallback resultCallback;
    private OnLightVisibleCallBack lightCallback;
    private boolean paused;
    private boolean lightOn;

    private RemoteView(Builder builder) {
        super(builder.context);
        boundingBox = builder.boundingBox;
        continuouslyScan = builder.continuouslyScan;
        returnBitmap = builder.returnBitmap;
    }

    public static class Builder {
        Activity context;
        Rect boundingBox;
        boolean continuouslyScan = true;
        boolean returnBitmap;
        int format;

        public Builder setContext(Activity context) {
            this.context = context;
            return this;
        }

        public Builder setBoundingBox(Rect rect) {
            this.boundingBox = rect;
            return this;
        }

        public Builder setContinuouslyScan(boolean value) {
            this.continuouslyScan = value;
            return this;
        }

        public Builder setFormat(int format, int... others) {
            this.format = format;
            return this;
        }

        public Builder enableReturnBitmap() {
            this.returnBitmap = true;
            return this;
        }

        public RemoteView build() {
            return new RemoteView(this);
        }
    }

    public void setOnResultCallback(OnResultCallback callback) {
        resultCallback = callback;
    }

    public void setOnLightVisibleCallback(OnLightVisibleCallBack callback) {
        lightCallback = callback;
    }

    /**
     * A camera frame: decoded while scanning runs; a found code goes to the result callback, and unless scanning is
     * continuous, scanning then pauses until resumeContinuouslyScan.
     */
    public void onFrame(Bitmap frame) {
        if (paused || resultCallback == null) {
            return;
        }
        HmsScan[] found = ScanUtil.decodeWithBitmap(getContext(), frame, new HmsScanAnalyzerOptions.Creator().create());
        if (found.length > 0) {
            if (!returnBitmap) {
                found[0].originalBitmap = null;
            }
            if (!continuouslyScan) {
                paused = true;
            }
            resultCallback.onResult(found);
        }
    }

    public void pauseContinuouslyScan() {
        paused = true;
    }

    public void resumeContinuouslyScan() {
        paused = false;
    }

    public void switchLight() {
        lightOn = !lightOn;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
    }

    public void onStop() {
    }

    public void onDestroy() {
        resultCallback = null;
        lightCallback = null;
    }
}
