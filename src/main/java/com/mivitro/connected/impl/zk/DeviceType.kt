/*
 * Lists device categories whose raw integers appear on Device as the zero-padded type string.
 */
package com.mivitro.connected.impl.zk

import java.io.Serializable

// 设备分类
enum class DeviceType(val rawValue: Int): Serializable {

    // 无
    none(0),

    // 洗澡
    bath(1),

    // 饮水
    drink(2),

    // 吹风
    wind(3),

    // 洗衣
    wash(4),

    // 干衣机
    dryer(5);

    companion object {

        /**
         * A raw value with no matching entry returns null.
         */
        fun fromRawValue(rawValue: Int): DeviceType? {
            return values().find { it.rawValue == rawValue }
        }
    }
}
