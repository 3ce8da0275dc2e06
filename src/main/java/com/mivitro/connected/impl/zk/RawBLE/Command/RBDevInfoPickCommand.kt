/*
 * Turns a raw device-info reply into the picked-device record. It writes sn, version and isPicked
 * onto the shared device and builds a map of identity fields. It then passes that map and the raw
 * reply to makeDeviceVer and completes with the map.
 */
package com.mivitro.connected.impl.zk.RawBLE.Command

import com.mivitro.connected.Command.Command
import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Failure
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.impl.zk.info
import com.mivitro.connected.impl.zk.makeDeviceVer
import com.mivitro.logassitant.substringSafe

class RBDevInfoPickCommand(dependencies: CommandDependencies) : Command(dependencies) {

    override fun execute(
        action: Action,
        input: SuccessResult<Any>?,
        completion: (Result<Any>?) -> Unit,
    ) {
        val result = input?.dataString
        // A missing input, or a reply of 10 characters or fewer, fails before the device is
        // touched.
        if (result == null || result.length <= 10) {
            completion(Failure("数据格式错误"))
            return
        }

        var id = ""
        // Only replies longer than 64 characters carry an id: the 20 characters from offset 44
        // become sn. A reply of exactly 64 characters leaves sn empty.
        if (result.length > 64) {
            val raw = result.substringSafe(44, 20)
            id = raw
        }
        device.sn = id
        device.version = "00"
        device.isPicked = true
        val data = mutableMapOf<String, Any>(
            "nbid" to "",
            "sn" to device.sn,
            "mac" to device.mac,
            "name" to device.info.name + "." + device.rawName,
            "type" to device.type,
            "version" to device.version,
            "is4G" to false
        )

        device.makeDeviceVer(data, result)

        completion(SuccessResult(data))
    }
}
