/*
 * Stand-in for FloatingX's builder setters with Kotlin default arguments, under the shortened names the app calls:
 * cj.b_2.a_2.k is the margins setter (left, top, right, bottom; mask bit i set = argument i takes its default 0) and
 * z the click listener setter (bit 0 set = default click interval).
 */
package cj;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class b_2 {
    public static final class a_2 {
        public static cj.a_2 k(cj.a_2 config, float left, float top, float right, float bottom, int mask, Object marker) {
            config.left = (mask & 1) != 0 ? 0f : left;
            config.top = (mask & 2) != 0 ? 0f : top;
            config.right = (mask & 4) != 0 ? 0f : right;
            config.bottom = (mask & 8) != 0 ? 0f : bottom;
            return config;
        }

        public static cj.a_2 z(cj.a_2 config, long interval, Function1<View, Unit> click, int mask, Object marker) {
            config.click = click;
            return config;
        }
    }
}
