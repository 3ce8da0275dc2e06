/*
 * Opening command "01" that sends the device serial, appKey, default opening id and the student id
 * with eight zeros appended as quoted, comma-separated arguments, and fails at once when no appKey
 * is stored.
 */
package com.mivitro.connected.impl.zk.IOT_NB_4G.Command

import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Failure
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.impl.zk.ZkConfig

class OfflineOpen01Command(dependencies: CommandDependencies): IOTCommand(dependencies) {
    override val commandName: String?
        get() = "01"

    override val commandArg: String?
        get() = "开阀"

    override val commandExtra: String? get() {
        return "'${device.sn}','${appKey}','${ZkConfig.defaultOpeningId}','${studentId}00000000'"
    }

    override fun execute(
        action: Action,
        data: SuccessResult<Any>?,
        completion: (Result<Any>?) -> Unit
    ) {
        // With no appKey, no command is sent and the caller gets a Failure instead.
        if (appKey.isEmpty()) {
            completion(Failure("", "与设备通讯失败，请重试"))
        } else {
            super.execute(action, data, completion)
        }
    }
}
