/*
 * Stand-in for the Nebula container's H5DimensionUtil: dp to px, screen height.
 */
package com.alipay.mobile.nebula.util;

import android.content.Context;

public class H5DimensionUtil {
    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
