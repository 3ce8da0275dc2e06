/*
 * Sends SwitchReqCommand, PollingReqCommand and PollingBleCommand through one executer call for
 * any action, and forwards the result unchanged.
 */
package com.mivitro.connected.impl.zk.IOT_NB_4G.Process

import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Process.Process
import com.mivitro.connected.Process.ProcessDependencies
import com.mivitro.connected.impl.zk.IOT_NB_4G.Command.PollingBleCommand
import com.mivitro.connected.impl.zk.IOT_NB_4G.Command.PollingReqCommand
import com.mivitro.connected.impl.zk.IOT_NB_4G.Command.SwitchReqCommand

class NB4GReqProcess(dependencies: ProcessDependencies) : Process(dependencies)  {
    override fun execute(action: Action, completion: (Result<Any>?) -> Unit) {
        // The lambda only relays the result, so it behaves the same as passing completion
        // directly.
        dependencies.makeCommandExecuter().execute(action, null, listOf(SwitchReqCommand::class, PollingReqCommand::class, PollingBleCommand::class))  { result: Result<Any>? ->
            completion(result)
        }
    }
}
