/*
 * Stand-in for the MA scan engine (the vendor's native QR/barcode decoder), handing on to zxing: a camera frame
 * (NV21 luminance plane, cropped to the scan rect) or a picture (file or Bitmap) is read for the code families in
 * decodeType (a DecodeType mask; 0 means all). One code per call, as zxing's MultiFormatReader finds it; no code
 * gives null.
 */
package com.alipay.ma.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.alipay.ma.common.result.ScanDeviceInfo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public class MaDecode {
    private static final EnumSet<BarcodeFormat> BARCODES = EnumSet.of(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93, BarcodeFormat.ITF, BarcodeFormat.CODABAR);

    public static DecodeResult[] codeDecode(byte[] data, int width, int height, int codeWidth, Rect rect,
                                            int decodeType, String extra, Object config, float factor,
                                            boolean needSegment, ScanDeviceInfo deviceInfo) {
        LuminanceSource source = new PlanarYUVLuminanceSource(data, codeWidth, height, rect.left, rect.top,
                Math.min(rect.width(), codeWidth - rect.left), Math.min(rect.height(), height - rect.top), false);
        return decode(source, decodeType);
    }

    public static DecodeResult[] codeDecodePictureWithQr(String path, int decodeType, int qrPriority,
                                                         boolean segmentAllow) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap == null ? null : codeDecodePictureWithQr(bitmap, decodeType, qrPriority, segmentAllow);
    }

    public static DecodeResult[] codeDecodePictureWithQr(String path, Context context, int decodeType,
                                                         int qrPriority, boolean segmentAllow) {
        return codeDecodePictureWithQr(path, decodeType, qrPriority, segmentAllow);
    }

    public static DecodeResult[] codeDecodePictureWithQr(Bitmap bitmap, int decodeType, int qrPriority,
                                                         boolean segmentAllow) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return decode(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels), decodeType);
    }

    private static DecodeResult[] decode(LuminanceSource source, int decodeType) {
        List<BarcodeFormat> formats = new ArrayList<>();
        if (decodeType == 0 || (decodeType & DecodeType.BARCODE.getCodeType()) != 0) {
            formats.addAll(BARCODES);
        }
        if (decodeType == 0 || (decodeType & DecodeType.QRCODE.getCodeType()) != 0) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        if (decodeType == 0 || (decodeType & DecodeType.DMCODE.getCodeType()) != 0) {
            formats.add(BarcodeFormat.DATA_MATRIX);
        }
        if (decodeType == 0 || (decodeType & DecodeType.PDF417.getCodeType()) != 0) {
            formats.add(BarcodeFormat.PDF_417);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            DecodeResult decoded = new DecodeResult();
            decoded.strCode = result.getText();
            decoded.type = typeOf(result.getBarcodeFormat()).getCodeType();
            return new DecodeResult[]{decoded};
        } catch (NotFoundException e) {
            return null;
        }
    }

    private static DecodeType typeOf(BarcodeFormat format) {
        switch (format) {
            case QR_CODE:
                return DecodeType.QRCODE;
            case DATA_MATRIX:
                return DecodeType.DMCODE;
            case PDF_417:
                return DecodeType.PDF417;
            default:
                return DecodeType.BARCODE;
        }
    }
}
