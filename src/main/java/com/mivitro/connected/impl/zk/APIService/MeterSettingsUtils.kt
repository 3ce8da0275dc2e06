/*
 * Turns raw meter fields into an upload payload and checks setting entries before they are used.
 * buildPayload reads string fields, parses them with parseHexInt and scales rates into decimals.
 * validateSettings walks each setting entry and leaves the numeric bounds to checkRange. It stops
 * at the first problem and shows one error through the dependencies.
 */
package com.mivitro.connected.impl.zk.APIService

import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.Entities.getFloat
import com.mivitro.connected.Entities.getString
import com.mivitro.connected.Entities.parseHexInt
import com.mivitro.logassitant.substringSafe

/**
 * Shared mutable value read by every buildPayload call; with the default the ColdRate is 0.0.
 */
var coldRate = "0"
fun Map<String, Any>.buildPayload(): Map<String, Any> {
    // Rate adds the first two characters of rate times 0.01 to deductionFeeRate times 0.0001.
    // Parsed values 12 and 50 give 0.12 + 0.005 = 0.125.
    return mapOf(
        "SN" to getString("SN"),
        "Cumulative" to getString("cumulative").parseHexInt(),
        "Rate" to getString("rate").substringSafe(0, 2)!!.parseHexInt() * 0.01 + getString("deductionFeeRate").parseHexInt() * 0.0001,
        "ColdRate" to coldRate.parseHexInt() * 0.01,
        // quota 的后两位为整数部分，前两位为小数部分
        "Quota" to getString("quota").substringSafe(2, 2)!!.parseHexInt() + getString(
            "quota"
        ).substringSafe(0, 2)!!.parseHexInt() * 0.01,

        "Qvalue" to getString("QValue").parseHexInt(),
        "LackOfWaterAlarmTime" to getString("lackOfWaterAlarmTime").parseHexInt(),
        "AntimagneticAlarmNum" to getString("antimagneticAlarmNum").parseHexInt(),
        "MeterAlarmNum" to getString("meterAlarmNum").parseHexInt(),
        "ShieldDestroyedAlarm" to getString("shieldDestroyedAlarm").parseHexInt()
    )
}

/**
 * Returns true when the settings are invalid and false when they pass; an empty map returns false.
 * Each value must be a map that holds val, des, min and max. With null dependencies, failures
 * still return true but show no message.
 */
fun validateSettings(dependencies: CommandDependencies?, settings: Map<String, Any>): Boolean {
    settings.values.forEach {
        val value = (it as? Map<String, Any>) ?: run {
            dependencies?.showError("数据值不是字典")
            return true
        }
        if (value.getString("val").isEmpty()) {
            dependencies?.showError(value.getString("des") + "不可为空")
            return true
        }
        if (checkRange(dependencies, value)) {
            return true
        }
    }
    return false
}

/**
 * Returns true when val lies outside [min, max]; values equal to either bound are accepted. A val
 * that is not a number is shown as an error and also returns true.
 */
fun checkRange(dependencies: CommandDependencies?, obj: Map<String, Any>): Boolean {
    val valuDouble = obj.getString("val").toFloatOrNull() ?: run {
        dependencies?.showError(obj.getString("des") + "必须为数字")
        return true
    }
    val min = obj.getFloat("min")
    val max = obj.getFloat("max")
    return if (valuDouble < min || valuDouble > max) {
        dependencies?.showError(obj.getString("des") + "不可超出" + min + "-" + max)
        true
    } else {
        false
    }
}
