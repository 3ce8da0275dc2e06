/*
 * Reads device info from a mini-program device by running a two-command chain on a new command
 * executer with no starting input. The chain's result goes to the caller unless its text is the
 * connection-failure message, in which case it goes to errorHandler.
 */
package com.mivitro.connected.impl.zk.MiniProgram.Process

import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Process.Process
import com.mivitro.connected.Process.ProcessDependencies
import com.mivitro.connected.impl.zk.Command.RawBle.MPReadDevInfoAACommand
import com.mivitro.connected.impl.zk.MiniProgram.Command.MPDevInfoPickCommand

class MPDevInfoPickProess(dependencies: ProcessDependencies) : Process(dependencies) {

    override fun execute(action: Action, completion: (Result<Any>?) -> Unit) {
        dependencies.makeCommandExecuter().execute(
            action,
            null,
            listOf(MPReadDevInfoAACommand::class, MPDevInfoPickCommand::class)
        ) { result ->
            if ((result?.dataString) == "连接失败") {
                // On this path completion is never called, so the caller gets no result from
                // execute.
                errorHandler.handleError(
                    result
                )
            } else {
                completion(result)
            }
        }
    }
}
