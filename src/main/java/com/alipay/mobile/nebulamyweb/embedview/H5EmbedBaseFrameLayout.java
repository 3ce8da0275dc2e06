/*
 * Frame layout used as the content container of embedded views, optionally drawing a border
 * decoration and clipping its children to a rounded rectangle. applyBorderConfig stores the border
 * settings in fields that dispatchDraw reads on every draw pass. Touch dispatch always reports the
 * event as handled.
 */
package com.alipay.mobile.nebulamyweb.embedview;

import embedborder.BorderDecorator;
import embedborder.BorderDecoratorFactory;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebula.util.H5DimensionUtil;
import com.alipay.mobile.nebula.util.H5Utils;

public class H5EmbedBaseFrameLayout extends FrameLayout {

  public RectF borderRect = new RectF();
  public Path clipPath = new Path();
  public BorderDecorator decorator;
  public float borderRadius;
  public float borderWidth;

  public H5EmbedBaseFrameLayout(@NonNull Context context) {
    super(context);
  }

  public H5EmbedBaseFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public H5EmbedBaseFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void applyBorderConfig(Context context, JSONObject borderConfig) {
    // borderConfig must be non-null, and its values are in dp. The radius is read only when the
    // width is positive, so with no border width the radius keeps its earlier value (0 at first)
    // and nothing is clipped.
    decorator = BorderDecoratorFactory.create(context, borderConfig, -1);
    borderWidth = H5Utils.parseFloat(borderConfig.getString("borderWidth"));
    if (borderWidth > 0) {
      borderWidth = H5DimensionUtil.dip2px(context, borderWidth);
      borderRadius = H5Utils.parseFloat(borderConfig.getString("borderRadius"));
      borderRadius = H5DimensionUtil.dip2px(context, borderRadius);
    }
  }

  @Override
  public void dispatchDraw(Canvas canvas) {
    if (borderRadius > 0) {
      canvas.save();
      clipPath.reset();
      // Insets the clip by half the border width on each side, so a 200x100 canvas with a 4 px
      // border gives (2, 2, 198, 98).
      borderRect.set(borderWidth / 2, borderWidth / 2, canvas.getWidth() - borderWidth / 2,
          canvas.getHeight() - borderWidth / 2);
      clipPath.addRoundRect(borderRect, borderRadius, borderRadius, Path.Direction.CW);
      canvas.clipPath(clipPath);
      if (decorator != null) {
        decorator.drawBefore(canvas);
      }
      super.dispatchDraw(canvas);
      // drawBefore runs inside the clip and drawAfter after restore, so only drawBefore is
      // confined to the rounded shape.
      canvas.restore();
      if (decorator != null) {
        decorator.drawAfter(canvas);
      }
    } else {
      if (decorator != null) {
        decorator.drawBefore(canvas);
      }
      super.dispatchDraw(canvas);
      if (decorator != null) {
        decorator.drawAfter(canvas);
      }
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Children still receive the event, but true is returned regardless, so this view claims every
    // gesture and keeps getting its later events.
    super.dispatchTouchEvent(ev);
    return true;
  }
}
