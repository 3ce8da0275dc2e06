/*
 * Moves the image by its translation while a finger drags it, and lets super treat a short touch
 * as a normal click.
 */
package com.sollator.sdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The floating ad image: it can be dragged about the page, and a tap without a drag is a click.
 */
public class DragImageButton extends AppCompatImageView {
    private float downX, downY, startTx, startTy;
    private boolean dragging;

    public DragImageButton(Context context) {
        super(context);
    }

    public DragImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view moves with its translation, so
                // coordinates relative to the view would shift during the drag.
                downX = event.getRawX();
                downY = event.getRawY();
                startTx = getTranslationX();
                startTy = getTranslationY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
                // A drag starts only once the finger has moved farther than the touch slop. With a
                // 24 px slop, a 10,10 move is 14.1 px and does not count, while 20,20 is 28.3 px
                // and starts the drag.
                if (dragging || Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    setTranslationX(startTx + dx);
                    setTranslationY(startTy + dy);
                }
                // Moves are consumed here and never reach super.
                return true;
            case MotionEvent.ACTION_UP:
                // After a drag, the press state is cleared and the up event is consumed, so super
                // does not fire a click.
                if (dragging) {
                    setPressed(false);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
