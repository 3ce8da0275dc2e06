package com.mivitro.connected.impl.zk.Command.RawBle

import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.Command.CommandOutput

class MPOpenDataCommand(
    dependencies: CommandDependencies
) : MPCommand(dependencies) {

    override fun getCommandName() = "Open"

    /**
     * Sends getLastResultData as the command. When that is null, no output is produced.
     */
    override fun runCommand(cmd: String, commandOutput: Any?) = getLastResultData()?.let {
        CommandOutput(
            cmd = it
        )
    }

    override fun getCommandArg() = "开阀"
}
