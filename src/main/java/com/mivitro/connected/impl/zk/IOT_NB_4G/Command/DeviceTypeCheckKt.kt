/*
 * Compares the device's expected type with the type in a response map, returning null when they
 * match or no check applies, and otherwise a Failure that names the device.
 */
package com.mivitro.connected.impl.zk.IOT_NB_4G.Command

import com.mivitro.connected.Entities.Device
import com.mivitro.connected.Entities.Failure
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.getString
import com.mivitro.connected.impl.zk.name

internal fun checkDeviceType(device: Device, res: Map<String, Any?>): Result<Any>? {
    if (device.type.isEmpty() || device.type == "00" || res.getString("type") == device.type) {
        return null
    }

    val name = device.name.replace("NB", "").replace("4G", "")
    val msg = "您选择不是${name}设备\n" +
            "（希望=${device.type}，实际=${res.getString("type")}）"
    return Failure("设备不对", msg)
}
