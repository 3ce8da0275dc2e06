/*
 * Draws a horizontal progress bar: a white rounded outline inset from the view edge, and a white
 * filled pill whose right edge follows progress/max. onSizeChanged sets the outline bounds, while
 * the fill bounds are recomputed only in setProgress from the current width. Progress therefore
 * shows correctly only when setProgress runs after layout.
 */
package com.mivitro.hud;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

class BarView extends View implements Determinate {
    public Paint borderPaint;
    public Paint fillPaint;

    public int max = 100;
    public int progress = 0;

    public RectF borderBounds;
    public RectF progressBounds;

    public float padding;

    public BarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public BarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public BarView(Context context) {
        super(context);
        initPaints();
    }

    public final void initPaints(){
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DensityUtil.dpToPx(2,getContext()));
        borderPaint.setColor(Color.WHITE);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);

        padding = DensityUtil.dpToPx(5,getContext());
        // Runs in the constructor, when width and height are still 0, so the fill starts as an
        // empty rectangle.
        progressBounds = new RectF(padding,padding, (getWidth()-padding)*progress/max,getHeight()-padding);

        borderBounds = new RectF();
    }

    @Override
    public void setMax(int maxProgress) {
        max = maxProgress;
    }

    @Override
    public void setProgress(int portion) {
        progress = portion;
        // Right edge is (width - padding) * progress / max in float, e.g. width 300, padding 15
        // and progress 50 give 142.5; later size changes don't update it, and max 0 gives an
        // infinite or NaN edge.
        progressBounds.set(padding,padding, (getWidth()-padding)*progress/max,getHeight()-padding);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A corner radius of half the height makes both ends semicircular.
        canvas.drawRoundRect(borderBounds, borderBounds.height()/2, borderBounds.height()/2, borderPaint);
        canvas.drawRoundRect(progressBounds, progressBounds.height()/2, progressBounds.height()/2, fillPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Fixed size from dpToPx(100) by dpToPx(20), replacing the parent's measure specs.
        setMeasuredDimension( DensityUtil.dpToPx(100,getContext()), DensityUtil.dpToPx(20,getContext()));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // This local inset, from dpToPx(2), is smaller than the field padding from dpToPx(5), so
        // the fill sits inside the outline.
        int padding = DensityUtil.dpToPx(2,getContext());
        borderBounds.set(padding,padding,w - padding,h - padding);
    }
}
