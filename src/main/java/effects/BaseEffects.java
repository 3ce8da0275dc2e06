/*
 * Subclasses fill the shared AnimatorSet for a view; start then applies the duration (700 ms
 * unless setDuration changed it) and runs the set.
 */
package effects;

import android.animation.AnimatorSet;
import android.view.View;

/**
 * An entrance animation of a dialog's main view.
 */
public abstract class BaseEffects {
    private long duration = 700;
    private final AnimatorSet animatorSet = new AnimatorSet();

    protected abstract void setupAnimation(AnimatorSet set, View view);

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void start(View view) {
        setupAnimation(animatorSet, view);
        // The duration is set after setup so that it covers every animator the subclass added.
        animatorSet.setDuration(duration);
        animatorSet.start();
    }
}
