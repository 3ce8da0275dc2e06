/*
 * Stand-in for FloatingX's FxGravity (io.github.petterpx:floatingx 2.x, not served as a jar; the app calls the rest of
 * FloatingX under shortened names, see aj/a_2.kt, cj/a_2.java, cj/b_2.java, ej/b_2.java). The corner a floating view
 * sits in.
 */
package com.petterp.floatingx.assist;

import android.view.Gravity;

public enum FxGravity {
    RIGHT_OR_BOTTOM(Gravity.END | Gravity.BOTTOM);

    public final int value;

    FxGravity(int value) {
        this.value = value;
    }
}
