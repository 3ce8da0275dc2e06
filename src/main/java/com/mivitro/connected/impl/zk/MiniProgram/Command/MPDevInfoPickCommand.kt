/*
 * Builds the device-info result from the raw data string. It checks the string, takes the serial
 * from it, stores the serial and the fixed version "01" on the shared device, and collects
 * identifiers, name, type and the raw data into a map. makeDeviceVer is applied to that map before
 * it is sent to completion as a SuccessResult.
 */
package com.mivitro.connected.impl.zk.MiniProgram.Command

import com.mivitro.connected.Command.Command
import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Failure
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.impl.zk.info
import com.mivitro.connected.impl.zk.makeDeviceVer
import com.mivitro.logassitant.substringSafe
import java.util.Locale

class MPDevInfoPickCommand(dependencies: CommandDependencies): Command(dependencies) {

    override fun execute(
        action: Action,
        data: SuccessResult<Any>?,
        completion: (result: Result<Any>?) -> Unit) {

        // Null, empty or data of 10 characters or fewer completes with a format Failure and stops
        // here.
        val dataString = data?.dataString.takeIf { !it.isNullOrEmpty() && it.length > 10 } ?: run {
            completion(Failure("数据格式错误"))
            return
        }
        val sn = dataString.substringSafe(2, 8).uppercase(Locale.getDefault())
        device!!.sn = sn
        device!!.version = "01"

        // nbid is always empty and is4G always false for this command.
        val result = mutableMapOf<String, Any>(
            "nbid" to "",
            "sn" to device!!.sn,
            "mac" to device!!.mac,
            "name" to "${device!!.info.name}.${device!!.rawName}",
            "type" to device!!.type,
            "version" to device!!.version,
            "is4G" to false,
            "data" to dataString
        )

        device!!.makeDeviceVer(result)
        completion(SuccessResult(result))
    }
}
