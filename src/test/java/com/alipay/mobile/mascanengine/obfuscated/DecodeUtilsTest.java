/*
 * Builds a synthetic camera frame with ZXing's QRCodeWriter and checks that
 * DecodeUtils.decodeFrameWithTypes reads the QR code back with its text and the QR result type. It
 * also checks that an all-white frame gives null.
 */
package com.alipay.mobile.mascanengine.obfuscated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alipay.ma.decode.DecodeResult;
import com.alipay.ma.decode.DecodeType;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DecodeUtilsTest {

    /** A 1280x720 camera frame (luminance plane) with a QR code centered in it. */
    private static byte[] frameWithCenteredQr(String text) throws Exception {
        int width = 1280;
        int height = 720;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        // width*height*3/2 is the size of a 4:2:0 YUV frame: 1280*720 = 921600 luminance bytes
        // plus 460800 chroma bytes, 1382400 in all. Only the luminance part receives the code.
        byte[] frame = new byte[width * height * 3 / 2];
        // Filling with 0xff makes the frame white, so the code has a bright quiet zone around it.
        Arrays.fill(frame, (byte) 0xff);
        // For the 400x400 matrix the top-left corner lands at (440, 160).
        int left = (width - qr.getWidth()) / 2;
        int top = (height - qr.getHeight()) / 2;
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                // Row-major index into the luminance plane: set modules become 0 (black), all
                // others 0xff.
                frame[(top + y) * width + left + x] = qr.get(x, y) ? 0 : (byte) 0xff;
            }
        }
        return frame;
    }

    @Test
    public void decodesAQrCodeCenteredInTheDefaultScanSquare() throws Exception {
        byte[] frame = frameWithCenteredQr("https://m.example.com/device/42");
        DecodeResult[] results = DecodeUtils.decodeFrameWithTypes(frame, 1280, 720, DecodeType.QRCODE);
        assertEquals("https://m.example.com/device/42", results[0].strCode);
        assertEquals(ResultTypeHelper.TYPE_QR, results[0].resultMaType);

        byte[] blank = new byte[1280 * 720 * 3 / 2];
        Arrays.fill(blank, (byte) 0xff);
        // A frame with no code gives null rather than an empty array.
        assertNull(DecodeUtils.decodeFrameWithTypes(blank, 1280, 720, DecodeType.QRCODE));
    }
}
