package com.mivitro.hud;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels for the HUD views, rounding to the nearest pixel.
 */
class DensityUtil {
    static int dpToPx(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
