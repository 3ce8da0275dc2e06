/*
 * Derives a device's display info, connection path, port flag and version codes from its two-digit
 * type and version strings. The type becomes a DeviceType, which selects a per-version table; a
 * version missing from that table falls back to the 4G entry. makeDeviceVer and makeVersion
 * convert between the version and a comma-paired deviceVer inside a caller-supplied map. Devices
 * can be created from a DeviceType, a numeric id or a hex string, and the top-level functions
 * forward to the companion overloads.
 */
package com.mivitro.connected.impl.zk

import com.mivitro.connected.Entities.Device
import com.mivitro.connected.Entities.parseHexInt
import com.mivitro.connected.ServerConfig
import com.mivitro.connected.impl.zk.IOT_NB_4G.IOTCommonJS
import com.mivitro.logassitant.logDebug
import com.mivitro.logassitant.substringSafe

/** 忽略的设备版本 */
val ignore_ver = listOf("31", "32", "33", "34", "51", "52", "53", "61", "62", "63", "72", "73", "74", "81", "82", "91", "92", "93")

/** 计费设备的类型与版本组合 */
val ji_fei = listOf("0181", "0182", "0191", "0192", "0193", "0272", "0273", "0274", "0361", "0461")

// 设备信息映射表
private val map = mapOf(
    // 水控
    DeviceType.bath to mapOf(
        "00" to Device.Info("bath", "洗澡", "ble"),
        "01" to Device.Info("bath", "洗澡", "ble"),
        "02" to Device.Info("bath", "NB洗澡", "nb"),
        "03" to Device.Info("bath", "NB洗澡", "nb"),
        "04" to Device.Info("bath", "NB洗澡", "nb"),
        "05" to Device.Info("bath", "NB洗澡", "nb"),
        "14" to Device.Info("bath", "NB洗澡", "nb"),
        "15" to Device.Info("bath", "洗澡", "ble"),
        "16" to Device.Info("bath", "NB洗澡", "nb"),
        "17" to Device.Info("bath", "洗澡", "ble"),
        "EX" to Device.Info("bath", "EX洗澡", "ble")
    ),
    // 饮水
    DeviceType.drink to mapOf(
        "00" to Device.Info("drink", "饮水", "ble"),
        "01" to Device.Info("drink", "饮水", "ble"),
        "02" to Device.Info("drink", "NB饮水", "nb"),
        "14" to Device.Info("drink", "NB饮水", "nb"),
        "15" to Device.Info("drink", "饮水", "ble"),
        "16" to Device.Info("drink", "NB饮水", "nb"),
        "17" to Device.Info("drink", "饮水", "ble"),
        "18" to Device.Info("drink", "NB饮水", "nb"),
        "19" to Device.Info("drink", "饮水", "ble"),
        "1A" to Device.Info("drink", "NB饮水", "nb"),
        "1B" to Device.Info("drink", "饮水", "ble"),
        "1C" to Device.Info("drink", "NB饮水", "nb")
    ),
    // 吹风
    DeviceType.wind to mapOf(
        "00" to Device.Info("wind", "吹风", "ble"),
        "01" to Device.Info("wind", "吹风", "ble"),
        "02" to Device.Info("wind", "NB吹风", "nb"),
        "18" to Device.Info("wind", "NB吹风", "nb"),
        "EX" to Device.Info("wind", "EX吹风", "ble")
    ),
    // 洗衣
    DeviceType.wash to mapOf(
        "00" to Device.Info("wash", "洗衣", "ble"),
        "01" to Device.Info("wash", "洗衣", "ble"),
        "02" to Device.Info("wash", "NB洗衣", "nb"),
        "17" to Device.Info("wash", "NB洗衣", "nb")
    ),
    // 干衣机
    DeviceType.dryer to mapOf(
        "00" to Device.Info("dryer", "干衣机", "ble"),
        "01" to Device.Info("dryer", "干衣机", "ble"),
        "02" to Device.Info("dryer", "NB干衣机", "nb")
    )
)

// 未列出的版本按 4G 设备处理
private val cat1Map = mapOf(
    DeviceType.bath to Device.Info("bath", "4G洗澡", "cat1"),
    DeviceType.drink to Device.Info("drink", "4G饮水", "cat1"),
    DeviceType.wind to Device.Info("wind", "4G吹风", "cat1"),
    DeviceType.wash to Device.Info("wash", "4G洗衣", "cat1"),
    DeviceType.dryer to Device.Info("dryer", "4G干衣机", "cat1")
)

// 设备名称
val Device.name: String
    get() = this.info.name

// typeKey 字符串
fun Device.typeKey(str: String): String {
    // For example, "price" on a device of type "01" gives "price_01".
    return str + "_" + this.type
}

// 设备信息
val Device.info: Device.Info
    get() {
        // The type is parsed as a decimal number, so "02" gives drink; a non-numeric type counts
        // as 0 (none); a number with no matching enum gives null and empty info.
        val type = this.deviceType ?: return Device.Info("", "", "")
        // The version is tried first: bath with "14" gives NB bath, while bath with "20" is
        // unlisted and falls to 4G bath. none has no entry in either table and also ends in empty
        // info.
        return map[type]?.get(this.version) ?: cat1Map[type] ?: Device.Info("", "", "")
    }

// 设备标识：服务地址为模板时返回端口号
val Device.flag: String
    get() {
        // When the URL is a template, the flag is a port string: 8000 plus typeId, or 7000 plus
        // typeId if the URL contains "test"; a type of "02" (typeId 6) gives ":8006".
        if (ServerConfig.url().contains("%s")) {
            return ":${((if (ServerConfig.url().contains("test")) 7000 else 8000) + this.typeId)}"
        }
        return this.info.flag
    }

// 类型编号
val Device.typeId: Int
    get() = when (this.type) {
        "02" -> 6
        "03" -> 8
        "04" -> 3
        "05" -> 16
        else -> 1
    }

// 是否4G版本
val Device.is4G get() = this.info.path == "cat1"

// 操作超时
val Device.pollTimeout: Int
    get() {
        return 6000
    }

// 设备类型
val Device.deviceType: DeviceType?
    get() = DeviceType.fromRawValue(this.type.toIntOrNull() ?: 0)

// 关闭失败提示
val Device.closeFailHint: String
    get() = if (this.deviceType == DeviceType.bath) "如果关阀失败，可以手动关闭：\n- 长按水表蓝色按钮5秒；\n- 待嘀一声结束后松开  ；\n- 如未成功请重复一次  。" else "请手动结束或等待自动结束。"

// 是否为忽略的版本
val Device.isIgnore: Boolean
    get() = ignore_ver.contains(this.version)

// 是否忽略计量（计费设备除外）
val Device.isIgnoreJiLiang: Boolean
    get() = this.isIgnore && !ji_fei.contains(this.type + this.version)

// 设置设备版本
// info - 设备信息
// data - 原始数据
fun Device.makeDeviceVer(info: MutableMap<String, Any>, data: String? = null) {
    // 版本 00：根据数据中的类型值区分
    if (info["version"] as? String == "00" && data != null) {
        // Two hex digits at offset 6 of data are read; a value of 0x24 or above selects "00,01",
        // and anything lower selects "00,00".
        val ver = data.substringSafe(6, 2).parseHexInt()
        logDebug("temptype = $ver")
        this.deviceVer = if (ver >= 0x24) "00,01" else "00,00"
        // The length check keeps the four characters at offset 70 inside the data; when they
        // match, "00,06" replaces "00,01".
        if (ver >= 0x24 && data.length > 74 && data.substringSafe(70, 4) == "5631") {
            this.deviceVer = "00,06"
        }
    } else if (info["version"] as? String == "01") {
        // Each type gets its own code; other types, and any version besides "00" or "01", keep the
        // current deviceVer, which is still written back into info.
        this.deviceVer = when (this.deviceType) {
            DeviceType.bath -> "00,02"
            DeviceType.drink -> "00,03"
            DeviceType.wash -> "00,04"
            DeviceType.wind -> "00,05"
            DeviceType.dryer -> "00,07"
            else -> this.deviceVer
        }
    }
    // 写回设备版本
    info["deviceVer"] = this.deviceVer
}

// 根据设备版本设置版本
fun Device.makeVersion(info: MutableMap<String, Any>) {
    // This reverses makeDeviceVer: the seven known codes map back to "00" or "01". Any other value
    // made of two comma-separated parts sets version to the first part ("02,05" gives "02"), and a
    // value in any other shape leaves version unchanged.
    when (info["deviceVer"] as? String) {
        "00,00", "00,01", "00,06" -> info["version"] = "00"
        "00,02", "00,03", "00,04", "00,05", "00,07" -> info["version"] = "01"
        else -> {
            val arr = (info["deviceVer"] as? String)?.split(",")
            val first = arr?.firstOrNull()
            if (arr?.size == 2 && first != null) {
                info["version"] = first
            }
        }
    }
}

// 创建设备：根据类型
fun Device.Companion.init(deviceType: DeviceType): Device {
    // The raw value is zero-padded to two digits, so drink gives "02", which deviceType parses
    // back to drink.
    return Device().apply { this.type = String.format("%02d", deviceType.rawValue) }
}

// 创建设备：根据类型编号
fun Device.Companion.init(pid: Int): Device {
    return Device().apply {
        // Pids 3, 6, 8 and 16 reverse typeId; any other pid is zero-padded, so 1 gives "01", and
        // typeId gives 1 again.
        when (pid) {
            3 -> this.type = "04"
            6 -> this.type = "02"
            8 -> this.type = "03"
            16 -> this.type = "05"
            else -> this.type = String.format("%02d", pid)
        }
    }
}

// 创建设备：根据 hex 字符串
fun Device.Companion.init(hex: String): Device {
    return Device().apply {
        // A null result or a missing key leaves that field as an empty string; an empty type then
        // counts as none and resolves to empty info.
        val map = IOTCommonJS.instance.resolveQrcode(hex)
        this.sn = map?.get("sn") ?: ""
        this.nbid = map?.get("nbid") ?: ""
        this.mac = map?.get("mac") ?: ""
        this.type = map?.get("type") ?: ""
        this.version = map?.get("version") ?: ""
    }
}

// 根据类型创建设备
fun Device(deviceType: DeviceType): Device = Device.init(deviceType)

// 根据类型编号创建设备
fun Device(pid: Int): Device = Device.init(pid)

// 根据 hex 字符串创建设备
fun Device(hex: String): Device = Device.init(hex)

// 根据类型创建设备
fun init(deviceType: DeviceType): Device = Device.init(deviceType)

// 根据类型编号创建设备
fun init(pid: Int): Device = Device.init(pid)

// 根据 hex 字符串创建设备
fun init(hex: String): Device = Device.init(hex)
