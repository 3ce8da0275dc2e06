/*
 * Stand-in for the scanner view library the app calls as com.sollator.jxing (the API of Android-ZXingScanner,
 * renamed): a camera preview whose frames are decoded by zxing core (QR codes); a decoded code is reported once
 * through OnScannerCompletionListener, until restartPreviewAfterDelay. Laser/finder drawing is not done.
 */
package com.sollator.jxing;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class ScannerView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private final SurfaceView surfaceView;
    private final MultiFormatReader reader = new MultiFormatReader();
    private OnScannerCompletionListener listener;
    private ScannerOptions options = new ScannerOptions();
    private Camera camera;
    private boolean decoding;

    public ScannerView(Context context) {
        this(context, null);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(this);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        reader.setHints(hints);
    }

    public void setOnScannerCompletionListener(OnScannerCompletionListener listener) {
        this.listener = listener;
    }

    /**
     * Of these options, only mediaResId is read here, for the beep after a decode. The library
     * also uses the others to draw the laser, finder and corners.
     */
    public void setScannerOptions(ScannerOptions options) {
        this.options = options;
    }

    public void onResume() {
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                camera = null;
                return;
            }
        }
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
        } catch (java.io.IOException ignored) {
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
        decoding = true;
    }

    public void onPause() {
        decoding = false;
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void toggleLight(boolean on) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    public void restartPreviewAfterDelay(long delayMs) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                decoding = true;
            }
        }, delayMs);
    }

    /**
     * Each frame is decoded directly in the preview callback, on the thread that opened the
     * camera. Zxing-based scanners like the library instead pass frames to a separate decode
     * thread.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!decoding || listener == null || data == null || camera == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (data.length < size.width * size.height) {
            return;
        }
        // The luminance source covers the whole preview frame, not just a framing rectangle as in
        // zxing's own camera code.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
                size.width, size.height, false);
        Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            return;
        } finally {
            reader.reset();
        }
        decoding = false;
        beep();
        listener.onScannerCompletion(result, ResultParser.parseResult(result), null);
    }

    private void beep() {
        if (options.mediaResId == 0) {
            return;
        }
        try {
            MediaPlayer player = MediaPlayer.create(getContext(), options.mediaResId);
            if (player != null) {
                player.setOnCompletionListener(MediaPlayer::release);
                player.start();
            }
        } catch (RuntimeException e) {
            // no sound where the platform can't play it
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (java.io.IOException ignored) {
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
