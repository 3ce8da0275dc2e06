/*
 * Extension functions convert numbers between dp, sp and pixels using the display density of the
 * given Context.
 */
package xyz.calretra.calretra_sdk.utils

import android.content.Context
import android.util.TypedValue

// ==================== DP 转换 ====================

fun Number.dpToPx(context: Context): Int {
    val scale = context.getResources().getDisplayMetrics().density
    // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at density
    // 2.75 gives 27.5 + 0.5, which becomes 28.
    return if (this != 0) {
        (this.toFloat() * scale + 0.5f).toInt()
    } else {
        0
    }
}

fun Number.pxToDp(context: Context): Int {
    val scale = context.getResources().getDisplayMetrics().density
    return if (this != 0) {
        (this.toFloat() / scale + 0.5f).toInt()
    } else {
        0
    }
}


// ==================== SP 转换 ====================

fun Number.spToPx(context: Context): Float {
    // Sp scaling also applies the user's font scale, and the Float result is returned without
    // rounding.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP,
        this.toFloat(),
        context.getResources().getDisplayMetrics()
    )
}
