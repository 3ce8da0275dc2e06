/*
 * Holds one alert button: a title, a style and an optional handler that takes the action itself.
 */
package com.mivitro.connected.Utils

class UIAlertAction(
    var title: String?,
    var style: Style,
    var handler: ((UIAlertAction) -> Unit)? = null
) {

    enum class Style(val rawValue: Int) {
        default(0), cancel(1), destructive(2);

        companion object {
            /**
             * Scans the styles in turn. 1 gives cancel, and any unknown value such as 5 gives
             * null.
             */
            fun fromRawValue(rawValue: Int): Style? {
                for (style in Style.values()) {
                    if (style.rawValue == rawValue) {
                        return style
                    }
                }
                return null
            }
        }
    }

}
