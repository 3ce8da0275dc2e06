/*
 * Status bar styles keyed by integer raw values; fromRawValue scans entries in order and returns
 * null for unlisted values such as 2.
 */
package com.mivitro.control.ui

enum class UIStatusBarStyle(val rawValue: Int) {
    default_(0),
    lightContent(1),
    darkContent(3);
    companion object {
        fun fromRawValue(rawValue: Int) : UIStatusBarStyle? {
            for (style in values()) {
                if (style.rawValue == rawValue) {
                    return style
                }
            }
            return null
        }
    }
}
