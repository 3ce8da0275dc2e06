/*
 * Open-valve step that sends the previous result's data as its payload instead of cmd. When there
 * is no earlier data, runCommand returns null.
 */
package com.mivitro.connected.impl.zk.Command.RawBle

import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.Command.CommandOutput

class MPOpenDataCommand(
    dependencies: CommandDependencies
) : MPCommand(dependencies) {

    override val commandName get() = "Open"

    override fun runCommand(cmd: String, commandOutput: Any?) = lastResultData?.let {
        CommandOutput(
            cmd = it
        )
    }

    override val commandArg get() = "开阀"
}
