/*
 * Draws a determinate progress ring: a white arc clockwise from 12 o'clock covering progress/max
 * of the circle, and a grey arc for the rest. Every constructor creates the paints, onSizeChanged
 * sets the arc bounds, and setProgress stores the value and redraws. setMax does not invalidate,
 * so a new max shows only on the next redraw.
 */
package com.mivitro.hud;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.mivitro.logassitant.R;

class AnnularView extends View implements Determinate {
    public Paint progressPaint;
    public Paint backgroundPaint;

    public int max = 100;
    public int progress = 0;

    public RectF arcBounds;

    public AnnularView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    public AnnularView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public AnnularView(Context context) {
        super(context);
        initPaints(context);
    }


    public final void initPaints(Context context){
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(DensityUtil.dpToPx(3,getContext()));
        progressPaint.setColor(Color.WHITE);

        backgroundPaint = new Paint((Paint.ANTI_ALIAS_FLAG));
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(DensityUtil.dpToPx(3,getContext()));
        backgroundPaint.setColor(context.getResources().getColor(R.color.kprogresshud_grey_color));

        arcBounds = new RectF();
    }

    @Override
    public void setMax(int maxProgress) {
        max = maxProgress;
    }

    @Override
    public void setProgress(int portion) {
        progress = portion ;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // E.g. progress 25 of max 100 gives 90 degrees, a quarter ring; with max 0 the float
        // division gives an infinite or NaN angle.
        float sweepAngle = ((float) progress) * 360 / ((float) max);
        canvas.drawArc(arcBounds,270, sweepAngle,false,progressPaint);
        // The grey arc starts where the white one ends, so together they always close the full 360
        // degrees.
        canvas.drawArc(arcBounds, 270 + sweepAngle, 360-sweepAngle, false, backgroundPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The fixed square size replaces whatever the parent's measure specs allowed.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = DensityUtil.dpToPx(40,getContext());
        setMeasuredDimension(size,size);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The inset of dpToPx(4) exceeds half the dpToPx(3) stroke, so the centred stroke stays
        // inside the view edges.
        int padding = DensityUtil.dpToPx(4,getContext());
        arcBounds.set(padding,padding, w- padding,h-padding);
    }

}
