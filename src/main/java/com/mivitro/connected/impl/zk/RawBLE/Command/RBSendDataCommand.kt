/*
 * Overrides runCommand to output the data kept in lastResultData instead of building output from
 * cmd.
 */
package com.mivitro.connected.impl.zk.RawBLE.Command

import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.Command.CommandOutput

class RBSendDataCommand(dependencies: CommandDependencies): RBCommand(dependencies) {

	override val commandName: String get() {
		return "Send"
	}

	override fun runCommand(cmd: String, extra: Any?): CommandOutput? {
		// Returns null when no earlier result data exists.
		val data = lastResultData ?: return null
		return CommandOutput(data)
	}

	override val commandArg: String get() {
		return "发送"
	}
}
