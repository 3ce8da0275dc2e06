/*
 * Runs a command in two steps: it first requests a trade number, then passes that number to
 * executeWithTradeNo, which subclasses override.
 */
package com.mivitro.connected.Command

import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult

open class GetTradeNoCommand : Command {
    constructor(dependencies: CommandDependencies) : super(dependencies)

    override fun execute(
        action: Action,
        data: SuccessResult<Any>?,
        completion: (Result<Any>?) -> Unit
    ) {
        requestTradeNo(action) { result ->
            val tradeNo = result?.value as? String
            // A null result or a non-String value ends the command with that result unchanged.
            if (tradeNo != null) {
              executeWithTradeNo(tradeNo, action, data, completion)
            } else {
                completion(result)
            }
        }
    }

    /**
     * The default does nothing, so the completion is never called unless a subclass overrides
     * this.
     */
    open fun executeWithTradeNo(
        tradeNo: String,
        action: Action = Action.none,
        data: SuccessResult<Any>?,
        completion: (Result<Any>?) -> Unit
    ) {
        // 默认不做处理
    }

}
