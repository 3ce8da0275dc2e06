/*
 * Maps ten ad positions to the raw values 1 to 10; fromRawValue returns null for any other value.
 */
package com.mivitro.zkpage

enum class ZKAdsPos(val rawValue : Int) {
    洗衣中底部(1),
    洗衣完成底部(2),
    洗澡中底部(3),
    洗澡完成底部(4),
    饮水中底部(5),
    饮水完成底部(6),
    吹风中底部(7),
    吹风完成底部(8),
    干衣机中底部(9),
    干衣机完成底部(10);

    companion object {
        fun fromRawValue(value: Int): ZKAdsPos? {
            return values().firstOrNull { it.rawValue == value }
        }
    }
}
