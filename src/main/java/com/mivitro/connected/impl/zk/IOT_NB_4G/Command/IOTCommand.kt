/*
 * Wraps the IOTCommonJS codec for these commands: runCommand builds and converts outgoing hex,
 * readResult checks whether the buffered reply forms a whole frame, and onRead parses that reply
 * against the sent command. A successful non-pick read stores the board type, version and session
 * key, and PollingReqCommand uses the type and version to choose its query.
 */
package com.mivitro.connected.impl.zk.IOT_NB_4G.Command

import com.mivitro.connected.Command.Command
import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.Command.CommandFrame
import com.mivitro.connected.Command.CommandOutput
import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.parseHexInt
import com.mivitro.connected.impl.zk.OpeningIdStore
import com.mivitro.connected.impl.zk.ZkConfig
import com.mivitro.connected.impl.zk.isIgnore
import com.mivitro.connected.impl.zk.typeKey
import com.mivitro.connected.impl.zk.IOT_NB_4G.IOTCommonJS
import com.mivitro.logassitant.substringSafe

open class IOTCommand(dependencies: CommandDependencies): Command(dependencies) {
    /**
     * Read once per instance from a preference keyed by the device type; it is empty when missing,
     * and OfflineOpen01Command refuses to send in that case.
     */
    val appKey: String by lazy { prefs?.getString(device.typeKey("AppKey"), null) ?: ""}

    override fun readResult(readData: String): CommandFrame {
        var dataStr = readData
        val bytesNum = if (dataStr.length >= 2 && !device.isIgnore) IOTCommonJS.instance.transformData(dataStr, true) else dataStr
        // 由长度字节计算整帧的十六进制长度
        val length = if (bytesNum.length < 4) 0 else (bytesNum.substringSafe(2, 2).parseHexInt() * 2) + 6
        // The last flag is true when the data is exactly two hex characters short of the computed
        // length, for example 14 of 16.
        return if (length == 0 || bytesNum.length < length) {
            CommandFrame(false, bytesNum, bytesNum.length == length - 2)
        } else {
            CommandFrame(true, bytesNum, bytesNum.length == length - 2)
        }
    }

    override fun onRead(cmd: Any?, readData: String, completion: (Result<Any>) -> Unit) {
        val openingId = OpeningIdStore.getOpeningId(dependencies) ?: studentId
        val cmdStr = (cmd as? String) ?: ""
        // The sent command gets the same conversion as replies in readResult, so parseResult
        // receives both in one form.
        val bytesNum = if (cmdStr.length >= 2 && !device.isIgnore) IOTCommonJS.instance.transformData(cmdStr, true) else cmdStr
        val result = IOTCommonJS.instance.parseResult(bytesNum, readData, openingId)
        result.asSuccess()?.value?.let { value ->

            // 缓存回路板类型、版本及原始数据
            val dict = value as? Map<*, *>
            // The device fields change only when all three values are strings, and completion gets
            // the result whether or not this block runs.
            if (currentAction !is Action.pick && dict != null) {
                val type = dict["type"] as? String
                val version = dict["version"] as? String
                val originalData = dict["originalData"] as? String
                if (type != null && version != null && originalData != null)  {
                    device.type = type
                    device.version = version
                    ZkConfig.sessionKey = originalData
                }
            }
        }

        completion(result)
    }

    override fun runCommand(cmd: String, extra: Any?): CommandOutput? {
        val commandHex = IOTCommonJS.instance.buildCommand(cmd, extra) ?: return null
        var bytesStr = if (commandHex.length >= 2 && !device.isIgnore) IOTCommonJS.instance.transformData(commandHex, false) else commandHex
        return CommandOutput(bytesStr)
    }

    override fun checkHex(hex: String): Boolean {
        return hex.startsWith("A5")
    }
}
