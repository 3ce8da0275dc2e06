package com.mivitro.connected.impl.zk.IOT_NB_4G.Command

import com.mivitro.connected.Command.CommandDependencies

class AuthSetting07Command(dependencies: CommandDependencies) : IOTCommand(dependencies) {

    override fun getCommandName(): String? = "07"

    /**
     * Only the quoted previous result; null yields '' rather than 'null'.
     */
    override fun getCommandExtra(): String? = "'${lastResultData ?: ""}'"

    override fun getCommandArg(): String? {
        return "设置"
    }
}
