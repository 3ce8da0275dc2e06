/*
 * Portrait QR-code scanning screen. onCreate binds the views, prepares the beep player, starts the
 * scan-line animation and builds a RemoteView limited to a centred square frame, then each
 * lifecycle callback is forwarded to that view. A camera hit and an image picked from the gallery
 * take the same path: pause scanning, stop the scan line, beep and vibrate, pass the bitmap to
 * BitmapSaver.save and hand the decoded text to onScanResult. When nothing readable is found,
 * onScanResult gets null instead. restart resumes scanning and the line animation after a hit.
 */
package com.mivitro.zbar;

import saver.BitmapSaver;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.mivitro.logassitant.R;
import com.huawei.hms.hmsscankit.OnLightVisibleCallBack;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.huawei.hms.ml.scan.HmsScanBase;

import java.io.IOException;

public class CaptureActivity extends AppCompatActivity{

    public RemoteView remoteView;
    public FrameLayout containerLayout;
    public TextView albumButton,backView;
    public RelativeLayout cropLayout,contentLayout;
    public View scanLine;
    public View actionBar;
    public TextView titleView, textView;
    /**
     * Side of the square scan frame in density-independent pixels; onCreate converts it to pixels
     * using the display density.
     */
    public final int frameSizeDp = 300;
    /**
     * Display size in pixels, read in onCreate and used only to centre the scan frame.
     */
    public int screenWidth, screenHeight;
    public ToggleButton flashlightToggle;

    /**
     * Request code that onActivityResult matches to recognise gallery picks.
     */
    public static final int REQUEST_PICK_IMAGE = 4371;

    public static final float BEEP_VOLUME = 0.50f;
    public static final long VIBRATE_DURATION = 200L;
    public MediaPlayer beepPlayer;
    /**
     * False when the ringer is not in normal mode at init; checked together with beepPlayer before
     * each play.
     */
    public boolean playBeep;
    public boolean vibrateEnabled;

    /**
     * Read once in onCreate before the RemoteView is built; changing it later does not affect the
     * existing view.
     */
    public boolean returnBitmap = false;

    /**
     * Undoes the pause taken after a hit; it relies on remoteView and scanLineAnimation, so it
     * must not run before onCreate.
     */
    public void restart() {
        remoteView.resumeContinuouslyScan();
        scanLine.startAnimation(scanLineAnimation);
    }

    /**
     * Skips null, since a view with no background and an empty compound drawable slot both yield
     * null.
     */
    public final void tintDrawable(Drawable drawable, int color) {
        if (drawable != null) drawable.setTint(color);
    }

    /**
     * Needs initViews to have run; a cropLayout or scanLine with no background is skipped by
     * tintDrawable.
     */
    public void applyThemeColor(int color) {
        actionBar.setBackgroundColor(color);
        tintDrawable(cropLayout.getBackground(), color);
        tintDrawable(scanLine.getBackground(), color);
        getWindow().setStatusBarColor(color);
    }

    /**
     * Flips the camera light on the RemoteView; the toggle's own checked state is not consulted.
     */
    public void toggleLight(View view) {
        remoteView.switchLight();
    }

    /**
     * Must run after initViews, because albumButton is bound there; the pick result comes back
     * through onActivityResult under REQUEST_PICK_IMAGE.
     */
    public void initAlbumButton() {
        albumButton.setText("相册");
        albumButton.setVisibility(View.VISIBLE);
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("android.intent.action.PICK",
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Setting the type as well as the data limits the pick to image MIME types.
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intent, CaptureActivity.REQUEST_PICK_IMAGE);
            }
        });
    }

    public void applyTextColor(int color) {
        titleView.setTextColor(color);
        albumButton.setTextColor(color);
        for (Drawable drawable : backView.getCompoundDrawables()) {
            tintDrawable(drawable, color);
        }
    }

    /**
     * Receives the decoded text, or null on an empty result or an unreadable gallery image; the
     * body is empty here.
     */
    public void onScanResult(String result) {
    }

    /**
     * Kept so restart can start the same animation again after clearAnimation has stopped it.
     */
    public TranslateAnimation scanLineAnimation;
    private void startScanLineAnimation() {
        // Only the Y value moves, from 0 to 0.92 of the parent's height, while X stays at 0.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0.92f);
        this.scanLineAnimation = translateAnimation;
        translateAnimation.setDuration(3000L);
        // INFINITE with REVERSE sweeps down for 3 seconds, then back up for 3 seconds, without
        // end.
        this.scanLineAnimation.setRepeatCount(Animation.INFINITE);
        this.scanLineAnimation.setRepeatMode(Animation.REVERSE);
        this.scanLine.startAnimation(this.scanLineAnimation);
    }

    /**
     * Every other view-using method depends on these fields, so this must run first, as onCreate
     * does right after setContentView.
     */
    public final void initViews() {
        contentLayout = findViewById(R.id.content);
        containerLayout = findViewById(R.id.container);
        cropLayout = findViewById(R.id.capture_crop_layout);
        scanLine = findViewById(R.id.capture_scan_line);
        textView = findViewById(R.id.tvText);
        titleView = findViewById(R.id.tvTitle);
        albumButton = findViewById(R.id.tvList);
        backView = findViewById(R.id.tvBack);
        // This runs before actionBar is bound, which works because applyTextColor touches only the
        // title, album and back views.
        applyTextColor(getResources().getColor(R.color.BAR_TINT));
        actionBar = findViewById(R.id.rlActionBar);
        flashlightToggle = findViewById(R.id.capture_flashlight);
    }

    /**
     * Sets playBeep from the ringer mode and, only when it is on and no player exists yet, builds
     * a music-stream MediaPlayer from the raw beep resource. On IOException beepPlayer is set back
     * to null, so playBeepAndVibrate skips the sound.
     */
    public final void initBeepPlayer() {
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) playBeep = false;
        if (playBeep && beepPlayer == null) {
            // Makes the hardware volume keys adjust the music stream that the beep plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Rewinds after each play so the next start begins from the start of the
                    // sound.
                    mediaPlayer.seekTo(0);
                }
            });
            AssetFileDescriptor openRawResourceFd = getResources().openRawResourceFd(R.raw.beep);
            try {
                beepPlayer.setDataSource(openRawResourceFd.getFileDescriptor(),
                        openRawResourceFd.getStartOffset(), openRawResourceFd.getLength());
                // MediaPlayer allows closing the descriptor once setDataSource has returned, so
                // closing it before prepare is fine.
                openRawResourceFd.close();
                beepPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                beepPlayer.prepare();
            } catch (IOException e) {
                beepPlayer = null;
            }
        }
        vibrateEnabled = true;
    }

    /**
     * Handles only successful gallery picks. An empty result yields onScanResult(null) while
     * scanning keeps running; a hit takes the same pause, beep, save and report steps as the
     * camera callback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK && requestCode == REQUEST_PICK_IMAGE) {
            try {
                // getBitmap throws IOException when the URI cannot be read; the catch below
                // reports that as null.
                HmsScan[] decodeWithBitmap = ScanUtil.decodeWithBitmap(this, MediaStore.Images.Media
                                .getBitmap(getContentResolver(), intent.getData()),
                        new HmsScanAnalyzerOptions.Creator().setPhotoMode(true).create());
                // Only the first result is used; for example, an image holding two codes reports
                // just element 0.
                if (decodeWithBitmap == null || decodeWithBitmap.length <= 0 ||
                        decodeWithBitmap[0] == null ||
                        TextUtils.isEmpty(decodeWithBitmap[0].getOriginalValue())) {
                    onScanResult(null);
                    return;
                }
                remoteView.pauseContinuouslyScan();
                scanLine.clearAnimation();
                playBeepAndVibrate();
                BitmapSaver.save(this, decodeWithBitmap[0].originalBitmap);
                onScanResult(decodeWithBitmap[0].originalValue);
            } catch (IOException e) {
                e.printStackTrace();
                onScanResult(null);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_qr_scan);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Order matters: initViews must come before startScanLineAnimation and the RemoteView
        // callbacks, which use scanLine and flashlightToggle.
        initViews();
        initBeepPlayer();
        startScanLineAnimation();

        final float scale = getResources().getDisplayMetrics().density;

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Set scan frame area size.
        final Rect scanFrameSize = new Rect();
        // Example: on a 1080x1920 screen at density 3.0 the side is 900 px, giving left 90, right
        // 990, top 510 and bottom 1410. Halving uses integer division, so an odd side such as 901
        // px gives a 900 px box.
        scanFrameSize.left = screenWidth / 2 - (int) (frameSizeDp * scale) / 2;
        scanFrameSize.right = screenWidth / 2 + (int) (frameSizeDp * scale) / 2;
        scanFrameSize.top = screenHeight / 2 - (int) (frameSizeDp * scale) / 2;
        scanFrameSize.bottom = screenHeight / 2 + (int) (frameSizeDp * scale) / 2;

        // Initialize RemoteView instance and set calling back for scanning result.
        RemoteView.Builder builder = new RemoteView.Builder()
                .setContext(this)
                .setBoundingBox(scanFrameSize)
                .setContinuouslyScan(false)
                .setFormat(HmsScanBase.QRCODE_SCAN_TYPE);
        // Bitmap return is enabled only if returnBitmap is true at this point; the builder above
        // limits decoding to QR codes inside the box, with continuous scanning off.
        if (returnBitmap) {
            builder.enableReturnBitmap();
        }
        remoteView = builder.build();
        // When the light is dim, this callback will be invoked to show the flashlight switch.
        remoteView.setOnLightVisibleCallback(new OnLightVisibleCallBack() {
            @Override
            public void onVisibleChanged(boolean visible) {
                // The toggle is only ever shown here; a change to not visible leaves it as it is.
                if (visible) {
                    flashlightToggle.setVisibility(View.VISIBLE);
                }
            }
        });
        // Set the calling back for scanning result.
        remoteView.setOnResultCallback(new OnResultCallback() {
            @Override
            public void onResult(HmsScan[] result) {
                // Check the result.
                if (result != null && result.length > 0 && result[0] != null && !TextUtils.isEmpty(result[0].getOriginalValue())) {
                    // Scanning stays paused after a hit until restart is called.
                    remoteView.pauseContinuouslyScan();
                    scanLine.clearAnimation();
                    // Vibrate and play prompt tone after the result if successfully scanned.
                    playBeepAndVibrate();
                    BitmapSaver.save(CaptureActivity.this, result[0].originalBitmap);
                    onScanResult(result[0].getOriginalValue());
                } else {
                    // A missing or empty result still reaches onScanResult, as null, and scanning
                    // is not paused.
                    onScanResult(null);
                }

            }
        });

        // Load RemoteView.
        remoteView.onCreate(bundle);

        // Set layout parameters to add the customized RemoteView to the layout of your app.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containerLayout.addView(remoteView, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        remoteView.onDestroy();
        // Nulling the released player makes a later playBeepAndVibrate skip the sound instead of
        // using a released player.
        if (beepPlayer != null) {
            beepPlayer.release();
            beepPlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        remoteView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        remoteView.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        remoteView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        remoteView.onStop();
    }

    /**
     * Vibration depends only on vibrateEnabled and not on the ringer mode, and it lasts
     * VIBRATE_DURATION milliseconds.
     */
    public final void playBeepAndVibrate() {
        if (playBeep && beepPlayer != null) {
            beepPlayer.start();
        }

        if (vibrateEnabled) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }
}
