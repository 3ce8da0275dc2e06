/*
 * Progress spinner that each constructor puts into indeterminate mode, swapping in the app's
 * anim_loading drawable at 1.5x scale when that resource exists; it also caches views by id.
 */
package com.mivitro.control.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LoadingView extends ProgressBar {

    @NotNull
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public LoadingView(@Nullable Context context) {
        super(context);
        setupAnimation();
    }


    public void clearViewCache() {
        viewCache.clear();
    }

    @Nullable
    public View findCachedView(int id) {
        // Checks the cache first, then falls back to findViewById; only non-null results are
        // stored, so an id with no view is searched again on every call.
        Map cache = viewCache;
        View view = (View) cache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view == null) {
                view = null;
            } else {
                cache.put(id, view);
            }
        }
        return view;
    }

    public final void setupAnimation() {
        setIndeterminate(true);
        try {
            final String package_name = getContext().getApplicationInfo().packageName;
            // getIdentifier returns 0 when the app package has no drawable of that name, which
            // leaves the default indeterminate drawable and normal scale.
            int resId = getResources().getIdentifier("anim_loading", "drawable", package_name);
            if (resId != 0) {
                Drawable d = getResources().getDrawable(resId);
                setIndeterminateDrawable(d);
                setScaleX(1.5f);
                setScaleY(1.5f);
            }
        } catch (Exception ignored) {
            // Failures here are printed and swallowed, so a bad animation resource does not stop
            // the view from being built.
            ignored.printStackTrace();
        }
    }

    public LoadingView(@Nullable Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupAnimation();
    }

    public LoadingView(@Nullable Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupAnimation();
    }
}
