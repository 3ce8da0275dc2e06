/*
 * Asks the API service to register, showing a preparing progress message, and completes with the
 * sendMachineData string from the response. A Failure result is passed on through its failure
 * value.
 */
package com.mivitro.connected.impl.zk.RawBLE.Command

import com.mivitro.connected.Command.Command
import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Failure
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.impl.zk.APIService.APIServiceRegistry

class RBRegisterReqCommand(dependencies: CommandDependencies) : Command(dependencies) {

    override fun execute(
        action: Action,
        input: SuccessResult<Any>?,
        completion: (Result<Any>?) -> Unit,
    ) {

        dependencies.progress = "准备中..."
        APIServiceRegistry.getService(dependencies).register { result ->
            when (result) {
                is Failure -> completion(result.failure)
                is SuccessResult -> (result.value as Map<*, *>)["sendMachineData"].let {
                    // A missing or non-string sendMachineData gives an empty string rather than a
                    // failure.
                    completion(SuccessResult((it as? String) ?: ""))
                }
            }
        }
    }

}
