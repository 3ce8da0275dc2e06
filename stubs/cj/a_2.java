/*
 * Stand-in for FloatingX's app-wide config and its builder, under the shortened names the app calls (cj.a_2, with
 * G.a() for builder(), O context, t layout, s gravity, l edge adsorption, R lifecycle listener, d enable, b build).
 * The margins and the click listener are set through cj.b_2.a_2. aj.a_2.t(config) installs it.
 */
package cj;

import android.content.Context;
import android.view.View;

import com.petterp.floatingx.assist.FxGravity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class a_2 {
    public static final Companion G = new Companion();

    public static final class Companion {
        public a_2 a() {
            return new a_2();
        }
    }

    public Context context;
    public int layoutId;
    public FxGravity gravity = FxGravity.RIGHT_OR_BOTTOM;
    public boolean edgeAdsorb = true;
    public float left, top, right, bottom;
    public ej.b_2 lifecycle;
    public Function1<View, Unit> click;
    public boolean enabled;

    public a_2 O(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    public a_2 t(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public a_2 s(FxGravity gravity) {
        this.gravity = gravity;
        return this;
    }

    public a_2 l(boolean edgeAdsorb) {
        this.edgeAdsorb = edgeAdsorb;
        return this;
    }

    public a_2 R(ej.b_2 lifecycle) {
        this.lifecycle = lifecycle;
        return this;
    }

    public a_2 d() {
        enabled = true;
        return this;
    }

    public a_2 b() {
        return this;
    }
}
