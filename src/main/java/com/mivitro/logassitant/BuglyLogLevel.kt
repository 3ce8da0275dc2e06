/*
 * Maps each level to its raw label; fromRawValue returns null unless a label matches exactly.
 */
package com.mivitro.logassitant

enum class BuglyLogLevel(val rawValue: String) {
    error("Error"),
    warn("Warn"),
    info("Info"),
    debug("Log");

    companion object {
        fun fromRawValue(rawValue: String): BuglyLogLevel? {
            return values().find { it.rawValue == rawValue }
        }
    }
}
