/*
 * Sends the F1 authorization step over raw BLE and turns the device's reply into a result. The
 * two-character status at offset 8 picks one of two successes or one of two kinds of failure.
 * RBCommand handles frame reassembly, and the bytes sent are whatever lastResultData holds.
 */
package com.mivitro.connected.impl.zk.RawBLE.Command

import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.Command.CommandOutput
import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Failure
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.impl.zk.IOT_NB_4G.DataError
import com.mivitro.logassitant.logDebug
import com.mivitro.logassitant.substringSafe

class RBAuthorityF1Command(dependencies: CommandDependencies) : RBCommand(dependencies) {
    override fun execute(
        action: Action,
        input: SuccessResult<Any>?,
        completion: (Result<Any>?) -> Unit,
    ) {
        super.execute(action, input) { result ->
            (result?.value as? String)?.let {
                val status = it.substringSafe(8, 2)
                logDebug("status = $status")
                // Example: status "7A" falls to the else branch and gives the message 授权失败(7A). A
                // reply that is not a String, including null, is passed on unchanged.
                when (status) {
                    "00" -> completion(SuccessResult("开阀成功", status))
                    "05" -> completion(SuccessResult("采集成功", status))
                    "02" -> completion(Failure(DataError.额度不足, "单次可消费金额低于设备限额"))
                    else -> completion(Failure(DataError.授权失败, "授权失败($status)"))
                }
            } ?: completion(result)
        }
    }

    override val commandName: String? get() {
        return "F1"
    }

    override fun runCommand(cmd: String, input: Any?): CommandOutput? {
        // When lastResultData is null, no output is produced.
        return lastResultData?.let { CommandOutput(it) }
    }

    override val commandArg: String? get() {
        return currentAction.name
    }
}
