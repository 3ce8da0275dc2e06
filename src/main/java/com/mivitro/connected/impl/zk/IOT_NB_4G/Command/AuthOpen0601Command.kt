package com.mivitro.connected.impl.zk.IOT_NB_4G.Command

import com.mivitro.connected.Command.CommandDependencies

class AuthOpen0601Command(dependencies: CommandDependencies) : IOTCommand(dependencies) {

    override fun getCommandName(): String? = "06"

    /**
     * Same "06" name as AuthClean0602Command; only the leading '01' differs.
     */
    override fun getCommandExtra(): String? = "'01','${lastResultData ?: ""}'"

    override fun getCommandArg(): String? {
        return "开阀"
    }
}
