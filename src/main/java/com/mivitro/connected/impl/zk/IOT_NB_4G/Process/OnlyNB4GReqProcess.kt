/*
 * Runs the NB/4G request flow by first calling makeDevice, then passing the action to the command
 * executer with SwitchReqCommand and PollingReqCommand listed in that order, and forwarding the
 * executer's result unchanged to completion.
 */
package com.mivitro.connected.impl.zk.IOT_NB_4G.Process

import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Process.Process
import com.mivitro.connected.Process.ProcessDependencies
import com.mivitro.connected.impl.zk.IOT_NB_4G.Command.PollingReqCommand
import com.mivitro.connected.impl.zk.IOT_NB_4G.Command.SwitchReqCommand

class OnlyNB4GReqProcess(dependencies: ProcessDependencies) : Process(dependencies) {

    override fun execute(action: Action, completion: (Result<Any>?) -> Unit) {
        dependencies.makeDevice()
        dependencies.makeCommandExecuter().execute(action, commandTypes = listOf(SwitchReqCommand::class, PollingReqCommand::class)) {
            completion(it)
        }
    }
}
