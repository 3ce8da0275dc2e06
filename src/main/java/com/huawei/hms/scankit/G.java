/*
 * Computes a zoom factor from the given points so that their extent reaches a target frame in a
 * width-by-height image. a() adds the parallelogram's fourth corner and measures against a
 * centered square, while b() uses the three points against an inset rectangle. Both pick the frame
 * edge closest to the points' bounding box and scale by the ratio of the frame's distance to the
 * points' distance from the frame center. The result is capped at 2.0 and then multiplied by 0.9.
 */
package com.huawei.hms.scankit;

import android.graphics.Rect;

import com.huawei.hms.scankit.aiscan.common.z_2;
import com.huawei.hms.scankit.p._a;

public class G {
  /**
   * The early exits return exactly 1.0, not a value scaled by 0.9. They happen for fewer than
   * three points, for fewer than two points with d() true under the _a flags, or for a bounding
   * box that reaches past all four sides of the square.
   */
  public static float a(int width, int height, z_2[] points) {
    int length = points.length;
    float zoom = 1.0F;
    if (length < 3) {
      return 1.0F;
    }
    int markedCount = 0;
    for (z_2 point : points) {
      if (point.d()) {
        markedCount++;
      }
    }
    // The count only matters when _a.a is true and _a.b is false; otherwise any count passes.
    if (_a.a && !_a.b && markedCount < 2) {
      return 1.0F;
    }
    float x0 = points[0].b();
    float x1 = points[1].b();
    float x2 = points[2].b();
    float y0 = points[0].c();
    float y1 = points[1].c();
    float y2 = points[2].c();
    z_2 fourthCorner = a(x0, y0, x1, y1, x2, y2);
    float x3 = fourthCorner.b();
    float y3 = fourthCorner.c();
    float maxX = Math.max(Math.max(Math.max(x0, x1), x2), x3);
    float minX = Math.min(Math.min(Math.min(x0, x1), x2), x3);
    float maxY = Math.max(Math.max(Math.max(y0, y1), y2), y3);
    float minY = Math.min(Math.min(Math.min(y0, y1), y2), y3);
    // centered square covering 85% of the shorter side
    int side = (int) (Math.min(height, width) * 0.85F);
    int left = (width - side) / 2;
    int top = (height - side) / 2;
    Rect rect = new Rect(left, top, side + left, side + top);
    // Every extent must lie outside the square for this exit; reaching past only some of its sides
    // falls through to scaling.
    if (minX < rect.left && minY < rect.top && maxX > rect.right && maxY > rect.bottom) {
      return 1.0F;
    }
    float topGap = Math.abs(minY - rect.top);
    float leftGap = Math.abs(minX - rect.left);
    float rightGap = Math.abs(maxX - rect.right);
    float bottomGap = Math.abs(maxY - rect.bottom);
    float centerX = (rect.left + rect.right) / 2.0F;
    float centerY = (rect.top + rect.bottom) / 2.0F;
    float minGap = Math.min(Math.min(Math.min(leftGap, rightGap), topGap), bottomGap);
    float frameDistance;
    float codeDistance;
    // scale by the ratio of the nearest edge's distances from the center
    if (0.01F > Math.abs(leftGap - minGap)) {
      frameDistance = Math.abs(centerX - rect.left) * 1.0F;
      codeDistance = Math.abs(centerX - minX);
      zoom = frameDistance / codeDistance;
    } else if (0.01F > Math.abs(rightGap - minGap)) {
      frameDistance = Math.abs(centerX - rect.right) * 1.0F;
      codeDistance = Math.abs(centerX - maxX);
      zoom = frameDistance / codeDistance;
    } else if (0.01F > Math.abs(topGap - minGap)) {
      frameDistance = Math.abs(centerY - rect.top) * 1.0F;
      codeDistance = Math.abs(centerY - minY);
      zoom = frameDistance / codeDistance;
    } else if (0.01F > Math.abs(bottomGap - minGap)) {
      frameDistance = Math.abs(centerY - rect.bottom) * 1.0F;
      codeDistance = Math.abs(centerY - maxY);
      zoom = frameDistance / codeDistance;
    }
    // Points that extend past the chosen edge give a zoom below 1, and a zero code distance
    // divides to infinity, which the cap turns into 1.8.
    return Math.min(zoom, 2.0F) * 0.9F;
  }

  /**
   * Uses the same edge choice and cap as a(), but only the three given points' extents, no d()
   * check, and a frame inset on every side.
   */
  public static float b(int width, int height, z_2[] points) {
    int length = points.length;
    float zoom = 1.0F;
    if (length < 3) {
      return 1.0F;
    }
    float x0 = points[0].b();
    float x1 = points[1].b();
    float x2 = points[2].b();
    float y0 = points[0].c();
    float y1 = points[1].c();
    float y2 = points[2].c();
    float maxX = Math.max(Math.max(x0, x1), x2);
    float minX = Math.min(Math.min(x0, x1), x2);
    float maxY = Math.max(Math.max(y0, y1), y2);
    float minY = Math.min(Math.min(y0, y1), y2);
    // frame inset by 10% of the shorter side
    int margin = (int) (Math.min(height, width) * 0.1F);
    // Example: a 1000x800 image gives margin 80, frame (80,80)-(920,720) and center (500,400).
    Rect rect = new Rect(margin, margin, width - margin, height - margin);
    if (minX < rect.left && minY < rect.top && maxX > rect.right && maxY > rect.bottom) {
      return 1.0F;
    }
    float rightGap = Math.abs(maxX - rect.right);
    float bottomGap = Math.abs(maxY - rect.bottom);
    float topGap = Math.abs(minY - rect.top);
    float leftGap = Math.abs(minX - rect.left);
    float centerX = (rect.left + rect.right) / 2.0F;
    float centerY = (rect.top + rect.bottom) / 2.0F;
    float minGap = Math.min(Math.min(Math.min(leftGap, rightGap), topGap), bottomGap);
    float frameDistance;
    float codeDistance;
    if (0.01F > Math.abs(leftGap - minGap)) {
      frameDistance = Math.abs(centerX - rect.left);
      codeDistance = Math.abs(centerX - minX);
      zoom = frameDistance / codeDistance;
    } else if (0.01F > Math.abs(rightGap - minGap)) {
      frameDistance = Math.abs(centerX - rect.right);
      codeDistance = Math.abs(centerX - maxX);
      zoom = frameDistance / codeDistance;
    } else if (0.01F > Math.abs(topGap - minGap)) {
      frameDistance = Math.abs(centerY - rect.top);
      codeDistance = Math.abs(centerY - minY);
      zoom = frameDistance / codeDistance;
    } else if (0.01F > Math.abs(bottomGap - minGap)) {
      frameDistance = Math.abs(centerY - rect.bottom);
      codeDistance = Math.abs(centerY - maxY);
      zoom = frameDistance / codeDistance;
    }
    return Math.min(zoom, 2.0F) * 0.9F;
  }

  // fourth corner of the parallelogram spanned by the three given points
  private static z_2 a(float x0, float y0, float x1, float y1, float x2, float y2) {
    return new z_2(x0 + x2 - x1, y0 + y2 - y1);
  }
}
