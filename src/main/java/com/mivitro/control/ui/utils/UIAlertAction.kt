/*
 * Describes one alert button: its title, a style, and an optional handler that receives the action
 * itself when tapped. fromRawValue returns the style with a given integer, or null if none
 * matches.
 */
package com.mivitro.control.ui.utils

open class UIAlertAction {

    enum class Style(val rawValue: Int) {

        default(0),
        cancel(1),
        destructive(2);

        @Suppress("unused")
        companion object {
            fun fromRawValue(rawValue: Int) = Style.values().firstOrNull { it.rawValue == rawValue }
        }
    }

    var title: String? = null
    var style: Style = Style.default
    var handler: ((action: UIAlertAction) -> Unit)? = null

    constructor(title: String?, style: Style, handler: ((action: UIAlertAction) -> Unit)? = null) {
        this.title = title
        this.style = style
        this.handler = handler
    }
}
