/*
 * Runs the F0 collection step over raw BLE and maps the device's reply to a result. The status at
 * offset 8 accepts 00, 02 and 0F; for these, the reply also yields a machine random code and a
 * communication id. For 0F, that id and the action decide between closing one's own session and a
 * busy device. The bytes sent are whatever lastResultData holds, with framing handled by
 * RBCommand.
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

class RBRegisterF0Command(dependencies: CommandDependencies) : RBCommand(dependencies) {

    override fun execute(
        action: Action,
        input: SuccessResult<Any>?,
        completion: (Result<Any>?) -> Unit,
    ) {
        super.execute(action, input) { result ->
            (result?.value as? String)?.let {
                val status = it.substringSafe(8, 2)

                logDebug("status = $status")
                // Any other status fails with a data-verification error. A result that is not a
                // String, including null, is handed on unchanged.
                when (status) {
                    "00", "0F", "02" -> {
                        // communicationid is the eight characters at offset 8 inside the
                        // 16-character field that starts at offset 30. mcode is the eight
                        // characters at offset 22 and is returned as MachineRandom.
                        val communicationid = it.substringSafe(30, 16).substringSafe(8, 8)
                        val mcode = it.substringSafe(22, 8)
                        when (status) {
                            "00" -> completion(
                                SuccessResult(
                                    mapOf(
                                        "MachineRandom" to mcode,
                                        "Machinedata" to it,
                                        "status" to status
                                    )
                                )
                            )
                            "02" -> completion(
                                SuccessResult(
                                    mapOf(
                                        "MachineRandom" to mcode,
                                        "Machinedata" to it,
                                        "status" to status
                                    )
                                )
                            )
                            "0F" -> {
                                // Under 0F, a matching id with Action.closing succeeds with that
                                // map. A matching id with any other action fails as account in
                                // use, and a different id fails as device busy.
                                if (communicationid == dependencies.makeStudentId()) {
                                    if (action == Action.closing) {
                                        completion(
                                            SuccessResult(
                                                mapOf(
                                                    "MachineRandom" to mcode,
                                                    "Machinedata" to it,
                                                    "status" to status
                                                )
                                            )
                                        )
                                    } else {
                                        completion(Failure(DataError.该账户正在使用中))
                                    }
                                } else {
                                    completion(Failure(DataError.设备正在忙))
                                }
                            }
                        }
                    }
                    else -> completion(Failure(DataError.数据验证错误))
                }
            } ?: completion(result)
        }
    }

    override val commandName: String get() {
        return "F0"
    }

    override fun runCommand(cmd: String, input: Any?): CommandOutput? {
        return lastResultData?.let { CommandOutput(it) }
    }

    override val commandArg: String get() {
        return "采集"
    }
}
