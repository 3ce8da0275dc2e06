/*
 * Runs RBReadDevInfoF5Command and then RBDevInfoPickCommand through a new command executer, and
 * forwards the final result to completion.
 */
package com.mivitro.connected.impl.zk.RawBLE.Process

import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Process.Process
import com.mivitro.connected.Process.ProcessDependencies
import com.mivitro.connected.impl.zk.RawBLE.Command.RBDevInfoPickCommand
import com.mivitro.connected.impl.zk.RawBLE.Command.RBReadDevInfoF5Command

class RBDevInfoPickProcess(dependencies: ProcessDependencies) : Process(dependencies) {

	override fun execute(action: Action, completion: (Result<Any>?) -> Unit) {
		val commands = listOf(
			RBReadDevInfoF5Command::class,
			RBDevInfoPickCommand::class
		)

		dependencies.makeCommandExecuter().execute(action, commandTypes = commands) { result ->
			if (result?.dataString == "连接失败") {
				commandExecuter.handleConnectFailure(result)
				return@execute
			}
			completion(result)
		}

	}
}
