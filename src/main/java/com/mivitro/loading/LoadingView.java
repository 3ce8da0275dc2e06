/*
 * Shows a looping frame animation as a loading indicator. Each constructor loads the animation
 * resource and keeps its drawable, and the animation runs only while the view is attached to a
 * window.
 */
package com.mivitro.loading;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mivitro.logassitant.R;

/**
 * 加载视图
 *
 */
public class LoadingView extends ImageView {
    /**
     * Set by setupAnimation in both constructors, so it is non-null by the time the attach and
     * detach callbacks use it.
     */
    public AnimationDrawable animationDrawable;

    public LoadingView(Context context) {
        super(context);
        setupAnimation();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupAnimation();
    }

    public final void setupAnimation(){
        setImageResource(R.drawable.anim_loading_iv);
        animationDrawable = (AnimationDrawable) getDrawable();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        animationDrawable.start();
    }

    @Override
    public void onDetachedFromWindow() {
        animationDrawable.stop();
        super.onDetachedFromWindow();
    }
}
