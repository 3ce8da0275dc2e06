/*
 * Stand-in for the scanner view library the app calls as com.sollator.jxing (the API of Android-ZXingScanner,
 * renamed): a camera preview whose frames are decoded by zxing core (QR codes); a decoded code is reported once
 * through OnScannerCompletionListener, until restartPreviewAfterDelay. Laser/finder drawing is not done.
 */
package com.sollator.jxing;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

public interface OnScannerCompletionListener {
    void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode);
}
