package com.sollator.sdk;

import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/** Stand-in for what the phone's camera sees (beneath Robolectric's camera shadow): a QR code filling the preview. */
public final class CameraScene {

    private CameraScene() {
    }

    /** A camera preview frame (NV21) showing the QR code that holds the text. */
    public static byte[] frame(Camera camera, String text) throws WriterException {
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] yuv = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                yuv[y * size.width + x] = (byte) (m.get(x, y) ? 0 : 255);
            }
        }
        return yuv;
    }
}
