/*
 * The host view calls drawBefore, draws its children, then calls drawAfter. One RectF is reused
 * for both passes, so no rectangle is allocated per frame.
 */
package embedborder;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Draws an embed view's CSS-like box: the background before its children, the border stroke after them, both
 * with the same corner radius (px).
 */
public class BorderDecorator {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float borderWidth;
    private final float borderRadius;

    public BorderDecorator(int backgroundColor, int borderColor, float borderWidth, float borderRadius) {
        backgroundPaint.setColor(backgroundColor);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        this.borderWidth = borderWidth;
        this.borderRadius = borderRadius;
    }

    public void drawBefore(Canvas canvas) {
        // A fully transparent background, such as the factory's default, would draw nothing, so
        // this pass is skipped.
        if (backgroundPaint.getAlpha() == 0) {
            return;
        }
        rect.set(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawRoundRect(rect, borderRadius, borderRadius, backgroundPaint);
    }

    public void drawAfter(Canvas canvas) {
        // A zero or negative width means there is no border to stroke.
        if (borderWidth <= 0) {
            return;
        }
        // The stroke is centred on its path, so insetting by half the width keeps it inside the
        // canvas: with width 4 on a 100x50 canvas the rect runs from 2,2 to 98,48.
        rect.set(borderWidth / 2, borderWidth / 2, canvas.getWidth() - borderWidth / 2,
                canvas.getHeight() - borderWidth / 2);
        canvas.drawRoundRect(rect, borderRadius, borderRadius, borderPaint);
    }
}
