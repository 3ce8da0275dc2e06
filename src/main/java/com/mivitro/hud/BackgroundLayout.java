/*
 * A LinearLayout whose background is a solid rounded rectangle, rebuilt as a new GradientDrawable
 * whenever color or corner radius changes. Constructors apply the default color from resources
 * with radius 0.
 */
package com.mivitro.hud;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.mivitro.logassitant.R;

class BackgroundLayout extends LinearLayout {
    public int color;
    public float cornerRadius;

    public BackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    public BackgroundLayout(Context context) {
        super(context);
        initDefaults();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public BackgroundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults();
    }

    public final void initDefaults(){
        color = getContext().getResources().getColor(R.color.kprogresshud_default_color);
        applyBackground(color,cornerRadius);
    }

    /**
     * Called after the super constructor, so it replaces any background set through XML
     * attributes.
     */
    public final void applyBackground(int color,float cornerRadius){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(cornerRadius);
        setBackground(gradientDrawable);
    }


    public void setColor(int color){
        this.color = color;
        applyBackground(color,cornerRadius);
    }

    /**
     * Unlike setColor, the argument passes through DensityUtil.dpToPx before storage, so the field
     * holds the converted radius.
     */
    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = DensityUtil.dpToPx(cornerRadius,getContext());
        applyBackground(color, this.cornerRadius);
    }
}
