/*
 * Maps each entrance animation to the effect class that plays it.
 */
package com.sollator.sdk.widget;

import effects.BaseEffects;
import effects.FadeIn;
import effects.SlideTop;

/**
 * The entrance animations of NiftyDialog.
 */
public enum Effectstype {
    Fadein(FadeIn.class),
    Slidetop(SlideTop.class);

    private final Class<? extends BaseEffects> effectsClazz;

    Effectstype(Class<? extends BaseEffects> clazz) {
        effectsClazz = clazz;
    }

    public BaseEffects getAnimator() {
        try {
            // Each call creates a new instance with the no-argument constructor, so every effect
            // class needs one.
            return effectsClazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
