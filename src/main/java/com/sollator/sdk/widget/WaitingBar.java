/*
 * Draws three dots and lights the next one on each draw, so the lit dot keeps cycling while the
 * bar is visible.
 */
package com.sollator.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three dots lit in turn while the page waits for the device.
 */
public class WaitingBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int lit;

    public WaitingBar(Context context) {
        super(context);
    }

    public WaitingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius fits three equal slots across the width and the full height. For a 120×40
        // view it is 20, and the dots are drawn at radius 12 on centres 20, 60 and 100.
        float r = Math.min(getWidth() / 6f, getHeight() / 2f);
        for (int i = 0; i < 3; i++) {
            paint.setColor(i == lit ? 0xFF598FFE : 0xFFCCCCCC);
            canvas.drawCircle(getWidth() * (2 * i + 1) / 6f, getHeight() / 2f, r * 0.6f, paint);
        }
        // The next frame is scheduled only while the bar is visible, so hiding it stops the cycle.
        if (getVisibility() == VISIBLE) {
            lit = (lit + 1) % 3;
            postInvalidateDelayed(400);
        }
    }
}
