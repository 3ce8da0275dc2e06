/*
 * Enum that maps numeric error codes 10049 to 10057 to named errors.
 */
package com.mivitro.connected.impl.zk.IOT_NB_4G

enum class DataError(val rawValue: Int) {

    未知错误(10049),
    数据验证错误(10050),
    该账户正在使用中(10051),
    授权失败(10052),
    设备正在忙(10053),
    消费记录返回失败(10054),
    未绑定设备(10055),
    更新失败(10056),
    额度不足(10057);

    companion object {
        /**
         * Scans the entries in order, so a code outside the table, such as 10048, returns null.
         */
        fun fromRawValue(rawValue: Int): DataError? = values().firstOrNull { it.rawValue == rawValue }
    }
}
