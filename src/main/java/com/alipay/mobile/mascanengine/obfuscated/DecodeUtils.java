/*
 * Wraps MaDecode scanning for three inputs: raw camera frames, picture files given by path, and
 * Bitmaps. Frame decoding funnels into decodeFrameWithOptions, which first picks a scan rectangle.
 * With no rectangle it uses a centered square, and with one that is too small it uses the whole
 * frame. The picture and bitmap paths call the picture decoder directly. Every path keeps only
 * results with a non-empty strCode, sets each kept result's resultMaType through ResultTypeHelper,
 * and returns an array or null.
 */
package com.alipay.mobile.mascanengine.obfuscated;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;

import com.alipay.ma.common.result.ScanDeviceInfo;
import com.alipay.ma.decode.DecodeResult;
import com.alipay.ma.decode.DecodeType;
import com.alipay.ma.decode.MaDecode;

import bitmaputil.BitmapSampler;

import java.util.ArrayList;
import java.util.List;

public final class DecodeUtils {

  private static DecodeResult[] decodeFrameDefault(byte[] data, int width, int height,
      int codeWidth, int decodeType) {

    return decodeFrame(data, width, height, codeWidth, decodeType);
  }

  private static DecodeResult[] decodeFrame(byte[] data, int width, int height, int codeWidth,
      int decodeType) {

    // Passes a null rect so the default centered square is built, with factor 1.0, segmentation
    // off and no diagnosis info.
    return decodeFrameWithOptions(data, width, height, codeWidth, null, decodeType,
        1.0f, false, null);
  }

  // 如果框太小（宽或高小于50），那么不根据框剪切了，改用整帧。
  private static Rect clampSmallRect(Rect rect, int right, int bottom) {
    if (rect != null) {
      // The Rect passed in is changed in place and the same object returned, so a caller's 40x200
      // box becomes (0, 0, width, height).
      if (rect.width() < 50 || rect.height() < 50) {
        rect.left = 0;
        rect.top = 0;
        rect.right = right;
        rect.bottom = bottom;
      }
    }
    return rect;
  }

  public static DecodeResult[] decodeFrameWithOptions(byte[] data, int width, int height,
      int codeWidth, Rect rect, int decodeType, float factor, boolean neeSegment,
      ScanDeviceInfo dianosisInfo) {

    DecodeResult[] decodeResults;
    Rect scanRect = rect;
    if (scanRect == null) {
      scanRect = createScanRect(width, height);
    }
    // Clamping runs after the default is chosen, so a tiny frame also falls back to the full
    // frame: 60x45 gives a default side of 40, which is under 50.
    scanRect = clampSmallRect(scanRect, width, height);

    decodeResults = MaDecode.codeDecode(data, width, height, codeWidth, scanRect, decodeType, "",
        null, factor, neeSegment, dianosisInfo);
    List<DecodeResult> results = new ArrayList<DecodeResult>();
    // A null result from the decoder gives null, but an array whose entries are all filtered out
    // comes back empty, not null.
    if (decodeResults == null) {
      return null;
    }
    // Unlike the picture and bitmap methods, null or empty-code entries are skipped here rather
    // than failing the whole call.
    for (DecodeResult result : decodeResults) {
      if (result != null && !TextUtils.isEmpty(result.strCode)) {
        if ((result.type | decodeType) > 0) {
          result.resultMaType = ResultTypeHelper.getResultType(result);
          results.add(result);
        }
      }
    }
    return results.toArray(new DecodeResult[results.size()]);
  }

  public static DecodeResult[] decodeFrameWithTypes(byte[] data, int width, int height,
      DecodeType... decodeTypes) {

    return decodeFrameByTypes(data, width, height, width, decodeTypes);
  }

  private static DecodeResult[] decodeFrameByTypes(byte[] data, int width, int height,
      int codeWidth, DecodeType... decodeTypes) {
    int decodeType = 0;
    // OR-combines each requested type's code-type bits into one mask; with no types given the mask
    // stays 0.
    for (int i = 0; i < decodeTypes.length; i++) {
      decodeType |= decodeTypes[i].getCodeType();
    }
    return decodeFrameDefault(data, width, height, codeWidth, decodeType);
  }

  public static DecodeResult[] decodePictureWithDefaultQr(String picPath, int decodeType,
      boolean isSegmentAllow) {
    return decodePictureWithQr(picPath, decodeType, 4, isSegmentAllow);
  }

  public static DecodeResult[] decodePictureWithQr(String picPath, int decodeType,
      int qrPriority, boolean isSegmentAllow) {

    DecodeResult[] decodeResults;
    // A null or empty path returns null without calling the decoder.
    if (TextUtils.isEmpty(picPath)) {
      return null;
    } else {
      decodeResults = MaDecode.codeDecodePictureWithQr(picPath, decodeType, qrPriority,
          isSegmentAllow);
      if (decodeResults != null && decodeResults.length != 0) {
        List<DecodeResult> results = new ArrayList<DecodeResult>();
        for (int i = 0; i < decodeResults.length; i++) {
          DecodeResult result = decodeResults[i];
          if (result != null && !TextUtils.isEmpty(result.strCode)) {
            result.resultMaType = ResultTypeHelper.getResultType(result);

            results.add(result);
          } else {
            // One null or empty-code entry discards every result, so the call is all-or-nothing.
            return null;
          }
        }
        if (results.size() > 0) {
          return results.toArray(new DecodeResult[results.size()]);
        }
        return null;
      } else {
        return null;
      }
    }
  }

  public static DecodeResult[] decodePictureWithContextDefaultQr(String picPath, Context context,
      int decodeType, boolean isSegmentAllow) {
    return decodePictureWithContextQr(picPath, context, decodeType, 4, isSegmentAllow);
  }

  public static DecodeResult[] decodePictureWithContextQr(String picPath, Context context,
      int decodeType, int qrPriority, boolean isSegmentAllow) {
    DecodeResult[] decodeResults;
    if (TextUtils.isEmpty(picPath)) {
      return null;
    } else if (context == null) {
      return null;
    } else {
      // Same checks and filtering as decodePictureWithQr, plus a null-context check, using the
      // context-taking MaDecode overload.
      decodeResults = MaDecode.codeDecodePictureWithQr(picPath, context, decodeType, qrPriority,
          isSegmentAllow);
      if (decodeResults != null && decodeResults.length != 0) {
        List<DecodeResult> results = new ArrayList<DecodeResult>();
        for (int i = 0; i < decodeResults.length; i++) {
          DecodeResult result = decodeResults[i];
          if (result != null && !TextUtils.isEmpty(result.strCode)) {
            result.resultMaType = ResultTypeHelper.getResultType(result);
            results.add(result);
          } else {
            return null;
          }
        }
        if (results.size() > 0) {
          return results.toArray(new DecodeResult[results.size()]);
        }
        return null;
      } else {
        return null;
      }
    }
  }

  public static DecodeResult[] decodeBitmap(Bitmap bitmap, int decodeType,
      int qrPriority, boolean isSegmentAllow, BitmapSampler.BitmapInfo bitmapInfo) {

    DecodeResult[] decodeResults;
    // bitmapInfo is written unconditionally past this check, so it must be non-null whenever
    // bitmap is.
    if (bitmap == null) {
      return null;
    } else {
      // These Options are never used to decode an image; they only carry the bitmap's size into
      // BitmapSampler.calculateSampleSize with the 1500 limit.
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.outWidth = bitmap.getWidth();
      options.outHeight = bitmap.getHeight();
      int MAX_QR_SIZE = 1500;
      int sampleSize = BitmapSampler.calculateSampleSize(options, MAX_QR_SIZE);
      bitmapInfo.sampleSize = sampleSize;
      bitmapInfo.height = options.outHeight;
      bitmapInfo.width = options.outWidth;
      int scaledHeight = bitmap.getHeight();
      int scaledWidth = bitmap.getWidth();
      if (sampleSize > 1) {

        // Downscales by integer division without filtering, so 4000x3000 with sampleSize 3 becomes
        // 1333x1000. The copy is recycled after decoding, and the caller's bitmap is left alone.
        Bitmap decodeBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / sampleSize,
            bitmap.getHeight() / sampleSize, false);
        decodeResults = MaDecode.codeDecodePictureWithQr(decodeBitmap, decodeType, qrPriority,
            isSegmentAllow);

        scaledWidth = bitmap.getWidth() / sampleSize;
        scaledHeight = bitmap.getHeight() / sampleSize;
        decodeBitmap.recycle();
      } else {
        decodeResults = MaDecode.codeDecodePictureWithQr(bitmap, decodeType, qrPriority,
            isSegmentAllow);
      }

      // Records the decoded size next to the original, such as 1333x1000 against 4000x3000, plus
      // the config name or the literal string "null".
      bitmapInfo.scaledWidth = scaledWidth;
      bitmapInfo.scaledHeight = scaledHeight;
      bitmapInfo.configName = bitmap.getConfig() != null ? bitmap.getConfig().name() : "null";

      if (decodeResults != null && decodeResults.length != 0) {
        List<DecodeResult> results = new ArrayList<DecodeResult>();
        for (int i = 0; i < decodeResults.length; i++) {
          DecodeResult result = decodeResults[i];
          if (result != null && !TextUtils.isEmpty(result.strCode)) {
            result.resultMaType = ResultTypeHelper.getResultType(result);
            results.add(result);
          } else {
            return null;
          }
        }
        if (results.size() > 0) {
          return results.toArray(new DecodeResult[results.size()]);
        } else {
          return null;
        }
      } else {
        return null;
      }
    }
  }

  /**
   * create a default scan rect;
   */
  private static Rect createScanRect(int cameraWidth, int cameraHeight) {
    int left = 0;
    int top = 0;
    int width = cameraWidth;
    int height = cameraHeight;
    // The offset that centers a square of the shorter side, with its low two bits cleared so it is
    // a multiple of 4: 1002x600 gives 201, which becomes 200.
    left = Math.abs((width - height) / 2);
    left = left & ~0x00000003;

    width = Math.min(width, height);
    // The side is rounded down to a multiple of 8, and top stays 0, so the square always starts at
    // the first row.
    width = width & ~0x00000007;
    height = width;

    top = 0;

    // A centered square: 1280x720 gives left 280 and side 720, so Rect(280, 0, 1000, 720).
    return new Rect(left, top, left + width, top + height);
  }
}
