/*
 * Reads device info with the AA command, but skips the read when stored device data can be reused.
 */
package com.mivitro.connected.impl.zk.Command.RawBle

import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.impl.zk.DeviceType
import com.mivitro.connected.impl.zk.deviceType

class MPReadDevInfoAACommand(
    dependencies: CommandDependencies
) : MPCommand(dependencies) {

    // 已有设备数据且不是浴室设备时直接返回已有数据
    override fun execute(action: Action, result: SuccessResult<Any>?, completion: (Result<Any>?) -> Unit) {
        // Bath devices are always re-read. For any other device, non-empty device.data is returned
        // as is, so the completion gets stored data rather than a fresh reply.
        if(device.data.isNotEmpty() && device.deviceType != DeviceType.bath){
            completion(SuccessResult(device.data))
        }
        else super.execute(action, result, completion)
    }

    override val commandName get() = "AA"

    override val commandArg get() = "读取"
}
