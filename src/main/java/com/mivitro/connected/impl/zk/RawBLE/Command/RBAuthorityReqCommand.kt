/*
 * Asks the API service to authorize the action, using the map from the previous step, and
 * completes with the sendMachineData string from its response. A missing or non-map input fails at
 * once. A collection that already succeeded ends the chain early through executer.abort, with the
 * input map as the result.
 */
package com.mivitro.connected.impl.zk.RawBLE.Command

import com.mivitro.connected.Command.Command
import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Failure
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.impl.zk.APIService.APIServiceRegistry

class RBAuthorityReqCommand(dependencies: CommandDependencies) : Command(dependencies) {

    override fun execute(
        action: Action,
        input: SuccessResult<Any>?,
        completion: (Result<Any>?) -> Unit,
    ) {
        val data = input?.value as? Map<*, *>
        data ?: let {
            completion(Failure("授权数据为空"))
            return
        }

        //如果采集成功，后续指令直接忽略
        if (isCollectSucceeded(action, data)) {
            executer.abort(SuccessResult(data), completion)
            return
        }

        dependencies.progress = "授权中..."
        APIServiceRegistry.getService(dependencies).authorize(action, data) { result ->
            when (result) {
                is Failure -> completion(result.failure)
                is SuccessResult -> (result.value as Map<*, *>)["sendMachineData"].let {
                    // A missing or non-string sendMachineData becomes an empty string rather than
                    // a failure.
                    completion(SuccessResult((it as? String) ?: ""))
                }
            }
        }
    }
}
