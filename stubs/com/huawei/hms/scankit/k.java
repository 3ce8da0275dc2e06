// Stand-in for HMS ScanKit internals (Huawei's repository, not Maven Central), under the names the app calls: the
// decoder (k) hands a picture or a frame's luminance plane to zxing core's QR readers; b finds one code, a every
// code when the options ask for several (D.e). A picture without a code gives an empty array.
package com.huawei.hms.scankit;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.google.zxing.qrcode.QRCodeReader;

import java.nio.ByteBuffer;

public final class k {
    private k() { }

    public static Result[] b(Bitmap bitmap, D options) {
        return decode(pixels(bitmap), false);
    }

    public static Result[] a(Bitmap bitmap, D options) {
        return decode(pixels(bitmap), options.e);
    }

    /** The buffer holds the frame's luminance plane, D.c bytes a row. */
    public static Result[] a(ByteBuffer buffer, D options) {
        int rowWidth = Math.max(options.c, options.a);
        return decode(new PlanarYUVLuminanceSource(buffer.array(), rowWidth, options.b, 0, 0, options.a, options.b, false), options.e);
    }

    private static LuminanceSource pixels(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return new RGBLuminanceSource(width, height, pixels);
    }

    private static Result[] decode(LuminanceSource source, boolean several) {
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(source));
        try {
            return several ? new QRCodeMultiReader().decodeMultiple(image) : new Result[]{new QRCodeReader().decode(image)};
        } catch (ReaderException e) {
            return new Result[0];
        }
    }
}
