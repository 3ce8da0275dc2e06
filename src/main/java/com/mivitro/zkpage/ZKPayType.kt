/*
 * Payment type keyed by an integer raw value; fromRawValue scans the entries and returns null when
 * none matches.
 */
package com.mivitro.zkpage

enum class ZKPayType(val rawValue: Int) {
    无(0),
    钱包(1),
    一卡通(2);

    companion object {
        fun fromRawValue(value: Int): ZKPayType? {
            for (enum in entries) {
                if (enum.rawValue == value) {
                    return enum
                }
            }
            return null
        }
    }
}
