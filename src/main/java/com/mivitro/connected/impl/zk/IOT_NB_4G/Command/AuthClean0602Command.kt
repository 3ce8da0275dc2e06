package com.mivitro.connected.impl.zk.IOT_NB_4G.Command

import com.mivitro.connected.Command.CommandDependencies

class AuthClean0602Command(dependencies: CommandDependencies) : IOTCommand(dependencies) {

    override fun getCommandName(): String? = "06"

    /**
     * With lastResultData "AB" this yields '02','AB'; null gives '02',''.
     */
    override fun getCommandExtra(): String? = "'02','${lastResultData ?: ""}'"

    override fun getCommandArg(): String? {
        return "读单"
    }
}
