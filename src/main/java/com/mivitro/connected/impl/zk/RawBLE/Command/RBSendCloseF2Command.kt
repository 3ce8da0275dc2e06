/*
 * Sends a fixed raw frame through RBCommand and, when that succeeds, replaces the result with a
 * fixed success message.
 */
package com.mivitro.connected.impl.zk.RawBLE.Command

import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult

class RBSendCloseF2Command(dependencies: CommandDependencies) : RBCommand(dependencies) {

	override fun execute(action: Action, fallback: SuccessResult<Any>?, completion: (Result<Any>?) -> Unit) {
		super.execute(action, fallback) { result ->
			if (result == null || result.isSuccess.not()) {
				completion(result)
				return@execute
			}

			completion(SuccessResult("关阀成功"))
		}
	}

	override val commandName: String get() {
		return "55000105F2000000F6"
	}

	override val commandArg: String get() {
		return "关阀"
	}
}
