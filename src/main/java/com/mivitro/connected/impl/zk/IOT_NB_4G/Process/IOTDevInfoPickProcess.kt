/*
 * Runs ReadDevInfoF0Command followed by DeviceInfoPickCommand through a new command executer for
 * any action, and passes the executer's result to the caller unchanged.
 */
package com.mivitro.connected.impl.zk.IOT_NB_4G.Process

import com.mivitro.connected.Command.Command
import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Process.Process
import com.mivitro.connected.Process.ProcessDependencies
import com.mivitro.connected.impl.zk.IOT_NB_4G.Command.DeviceInfoPickCommand
import com.mivitro.connected.impl.zk.IOT_NB_4G.Command.ReadDevInfoF0Command
import kotlin.reflect.KClass

class IOTDevInfoPickProcess(dependencies: ProcessDependencies) : Process(dependencies)  {
    override fun execute(action: Action, completion: (Result<Any>?) -> Unit) {
        val commandTypes: List<KClass<out Command>> = listOf(ReadDevInfoF0Command::class, DeviceInfoPickCommand::class)
        // No wrapping callback is used, so failures and null results reach the caller exactly as
        // the executer reports them.
        dependencies.makeCommandExecuter().execute(action, null, commandTypes, completion)
    }
}
