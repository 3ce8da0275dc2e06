/*
 * Runs scans on a bitmap or a raw buffer through a lazily created singleton. When a callback is
 * given, each scan method tags it "single" or "multi" and opens a session with the pixel count. It
 * then flags undersized or short input on that session, but the scan runs either way. Finally it
 * passes the results and the session back to the callback.
 */
package com.huawei.hms.scankit;

import android.graphics.Bitmap;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.scankit.p.Fb;
import com.huawei.hms.scankit.p.ib_2;

import java.nio.ByteBuffer;

public class C {
  /**
   * Marked volatile so that the double-checked creation in a() gives other threads a fully built
   * instance.
   */
  private static volatile C a;

  public static C a() {
    if (a == null) {
      synchronized (C.class) {
        if (a == null) {
          a = new C();
        }
      }
    }
    return a;
  }

  /**
   * With a null callback there are no size checks and no reporting, but the scan still runs; D is
   * built here with a and b left at 0.
   */
  public HmsScan[] b(Bitmap bitmap, int stride, boolean multiScan, ib_2 callback) {
    ib_2.a_2 scanSession;
    if (callback != null) {
      callback.a("single");
      scanSession = callback.a(multiScan, bitmap.getHeight() * bitmap.getWidth());
      // bitmaps smaller than 30 pixels on a side are flagged on the session
      if (bitmap.getHeight() < 30 || bitmap.getWidth() < 30) {
        scanSession.a(-1005);
      }
    } else {
      scanSession = null;
    }
    HmsScan[] scans = Fb.a(k.b(bitmap, new D(stride, multiScan)));
    if (callback != null) {
      callback.a(scans, scanSession);
    }
    return scans;
  }

  public HmsScan[] a(Bitmap bitmap, int stride, boolean multiScan, ib_2 callback) {
    ib_2.a_2 scanSession;
    if (callback != null) {
      callback.a("multi");
      scanSession = callback.a(multiScan, bitmap.getHeight() * bitmap.getWidth());
      if (bitmap.getHeight() < 30 || bitmap.getWidth() < 30) {
        scanSession.a(-1005);
      }
    } else {
      scanSession = null;
    }
    HmsScan[] scans = Fb.a(k.a(bitmap, new D(stride, multiScan)));
    if (callback != null) {
      callback.a(scans, scanSession);
    }
    return scans;
  }

  public HmsScan[] a(ByteBuffer buffer, int width, int height, int stride, boolean multiScan, ib_2 callback) {
    ib_2.a_2 scanSession;
    if (callback != null) {
      callback.a("multi");
      int pixelCount = height * width;
      scanSession = callback.a(multiScan, pixelCount);
      // -1007: frame too small, -1008: buffer shorter than the frame
      if (width >= 30 && height >= 30) {
        // buffer.array() throws for a buffer without an accessible backing array, such as a direct
        // or read-only one, and this check runs only when a callback is given.
        if (buffer.array().length < pixelCount) {
          scanSession.a(-1008);
        }
      } else {
        scanSession.a(-1007);
      }
    } else {
      scanSession = null;
    }
    // The fourth D argument is true here and is stored in d, while the bitmap paths leave d false.
    HmsScan[] scans = Fb.a(k.a(buffer, new D(width, height, stride, true, multiScan)));
    if (callback != null) {
      callback.a(scans, scanSession);
    }
    return scans;
  }
}
