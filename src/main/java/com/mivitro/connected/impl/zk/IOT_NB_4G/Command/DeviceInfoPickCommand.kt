/*
 * Checks a device-info map from the input, writes its identifiers onto device, and completes with
 * a flat dictionary that describes the device. The dictionary mixes the fields just written,
 * values kept in prefs under device-type keys, and either a settings table or an alarm payload.
 * Which of the last two it gets depends on whether the action is the settings pick. Device fields
 * are assigned before the dictionary is built, so the dictionary reads the new values back from
 * device.
 */
package com.mivitro.connected.impl.zk.IOT_NB_4G.Command

import com.mivitro.connected.Command.Command
import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Failure
import com.mivitro.connected.Entities.PickType
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.Entities.getString
import com.mivitro.connected.impl.zk.APIService.buildPayload
import com.mivitro.connected.impl.zk.DeviceType
import com.mivitro.connected.impl.zk.deviceType
import com.mivitro.connected.impl.zk.info
import com.mivitro.connected.impl.zk.is4G
import com.mivitro.connected.impl.zk.name
import com.mivitro.connected.impl.zk.typeKey
import com.mivitro.logassitant.parseJsonObject
import com.mivitro.logassitant.substringSafe

internal class DeviceInfoPickCommand(dependencies: CommandDependencies) : Command(dependencies) {
    override fun execute(action: Action, input: SuccessResult<Any>?, completion: (Result<Any>?) -> Unit) {
        // When valueAsMap yields null, and also when input itself is null, the command ends with a
        // Failure and nothing is written.
        val map = input?.valueAsMap() ?: return completion(Failure("数据格式错误"))
        // The type and SN checks run before any field is assigned, so a rejected device keeps its
        // previous values.
        checkDeviceType(device, map)?.also { return completion(it) }
        if (map.getString("SN") == "0000000000000000") return completion(Failure("SN格式错误"))
        // 此处赋值
        device.nbid = map.getString("IMEI").substringSafe(0, 15)
        device.sn = map.getString("SN")
        device.type = map.getString("type")
        device.version = map.getString("version")
        // 以下是返回值
        val dict = mutableMapOf<String, Any>(
            "nbid" to device.nbid,
            "sn" to device.sn,
            "machineid" to device.sn,
            "mac" to device.mac,
            "name" to "${device.name}.${device.rawName}",
            "type" to device.type,
            "version" to device.version,
            "is4G" to device.is4G
        )
        // The value falls back to "0" when prefs is null or holds nothing under the nbFlag key for
        // this device type.
        val nbFlag = prefs?.getString(device.typeKey("nbFlag"), null)
            ?: "0"
        dict["nbFlag"] = nbFlag
        // The fallback here is device.info.flag rather than a constant, so a device with no stored
        // backup still reports its type's own flag.
        val backup = prefs?.getString(device.typeKey("backup"), null)
            ?: device.info.flag
        dict["backup"] = backup

        // Only the settings pick gets "settings". Every other action gets "alarm", built from the
        // input map, so the two keys never appear together.
        if (action == Action.pick(PickType.settings)) {
            // A stored settings JSON wins. When parseJsonObject yields null, a default table for
            // the device type is used instead. Each entry holds val and def as strings, min and
            // max as numbers, and a des label.
            val settings = parseJsonObject(prefs?.getString(device.typeKey("settings"), ""))
                ?: when (device.deviceType) {
                    // The mode fees allow 0 to 25.5, while the pulse width and spacing allow 0 to
                    // 255.
                    DeviceType.wash -> mapOf(
                        "pulseWidth" to mapOf("val" to "40", "def" to "40", "min" to 0, "max" to 255, "des" to "脉冲宽度"),
                        "pulseSpace" to mapOf("val" to "20", "def" to "20", "min" to 0, "max" to 255, "des" to "脉冲间隔"),
                        "modeSpin" to mapOf("val" to "1", "def" to "1", "min" to 0, "max" to 25.5, "des" to "脱水扣费"),
                        "modeQuick" to mapOf("val" to "2", "def" to "2", "min" to 0, "max" to 25.5, "des" to "极速洗扣费"),
                        "modeStandard" to mapOf("val" to "3", "def" to "3", "min" to 0, "max" to 25.5, "des" to "标准洗扣费"),
                        "modeBedding" to mapOf("val" to "4", "def" to "4", "min" to 0, "max" to 25.5, "des" to "大件洗扣费")
                    )
                    // The dryer table uses the same keys and defaults as the washer table, and
                    // only the des labels differ. Every other type falls to the else table, which
                    // has a separate key set.
                    DeviceType.dryer -> mapOf(
                        "pulseWidth" to mapOf("val" to "40", "def" to "40", "min" to 0, "max" to 255, "des" to "脉冲宽度"),
                        "pulseSpace" to mapOf("val" to "20", "def" to "20", "min" to 0, "max" to 255, "des" to "脉冲间隔"),
                        "modeSpin" to mapOf("val" to "1", "def" to "1", "min" to 0, "max" to 25.5, "des" to "加时扣费"),
                        "modeQuick" to mapOf("val" to "2", "def" to "2", "min" to 0, "max" to 25.5, "des" to "快干扣费"),
                        "modeStandard" to mapOf("val" to "3", "def" to "3", "min" to 0, "max" to 25.5, "des" to "标准扣费"),
                        "modeBedding" to mapOf("val" to "4", "def" to "4", "min" to 0, "max" to 25.5, "des" to "特干扣费")
                    )
                    else -> mapOf(
                        "deviceType" to mapOf("val" to "2", "def" to "2", "min" to 1, "max" to 2, "des" to "设备类型"),
                        "sectorNo" to mapOf("val" to "1", "def" to "1", "min" to 1, "max" to 31, "des" to "扇区号"),
                        "limitMoney" to mapOf("val" to "500", "def" to "500", "min" to 1, "max" to 5000, "des" to "设备限额"),
                        "liSetting" to mapOf("val" to "45", "def" to "45", "min" to 0, "max" to 99, "des" to "毫"),
                        "rateMoney" to mapOf("val" to "2", "def" to "2", "min" to 0, "max" to 255, "des" to "分"),
                        "liColdSetting" to mapOf("val" to "45", "def" to "45", "min" to 0, "max" to 99, "des" to "毫"),
                        "rateColdMoney" to mapOf("val" to "2", "def" to "2", "min" to 0, "max" to 255, "des" to "分"),
                        "ratePulse" to mapOf("val" to "1", "def" to "1", "min" to 0, "max" to 255, "des" to "脉冲"),
                        "pulseQValue" to mapOf("val" to "30", "def" to "30", "min" to 0, "max" to 255, "des" to "脉冲Q值"),
                        "shortAlarm" to mapOf("val" to "64", "def" to "64", "min" to 0, "max" to 255, "des" to "缺水报警"),
                        "moneyAlarm" to mapOf("val" to "100", "def" to "100", "min" to 1, "max" to 1000, "des" to "报警金额")
                    )
                }
            // Stored settings are put in as parsed, without merging in any missing default keys.
            dict["settings"] = settings
        } else {
            dict["alarm"] = map.buildPayload()
        }
        // The completion holds only the built dictionary and none of the raw input map.
        completion(SuccessResult(dict))
    }
}
