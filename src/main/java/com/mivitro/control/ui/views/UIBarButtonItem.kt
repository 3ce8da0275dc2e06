/*
 * Holds a bar button's title, style and click listener. fromRawValue returns the style with a
 * given integer, or null.
 */
package com.mivitro.control.ui.views

import android.view.View

@Suppress("MemberVisibilityCanBePrivate")
open class UIBarButtonItem(val title: String?, val style: Style = Style.plain, val listener: View.OnClickListener?) {

    enum class Style(val rawValue: Int) {

        plain(0),
        bordered(1),
        done(2);

        @Suppress("unused")
        companion object {
            fun fromRawValue(rawValue: Int) = Style.values().firstOrNull { it.rawValue == rawValue }
        }
    }
}
