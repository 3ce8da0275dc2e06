/*
 * Maps a name to a pick mode. "setting", not "settings", selects settings, and any unknown name,
 * including "none", gives none.
 */
package com.mivitro.connected.Entities

enum class PickType {
    none,
    register,
    settings,
    bind,
    ;

    companion object {
        fun fromName(name: String): PickType {
            return when (name) {
                "register" -> register
                "setting" -> settings
                "bind" -> bind
                else -> none
            }
        }
    }
}
