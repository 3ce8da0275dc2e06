/*
 * Fades a view in by animating its alpha from fully transparent (0) to opaque (1).
 */
package effects;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class FadeIn extends BaseEffects {
    @Override
    protected void setupAnimation(AnimatorSet set, View view) {
        set.playTogether(ObjectAnimator.ofFloat(view, "alpha", 0, 1));
    }
}
