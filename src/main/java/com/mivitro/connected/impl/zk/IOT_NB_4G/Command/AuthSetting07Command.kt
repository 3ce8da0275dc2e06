/*
 * Kotlin command class that sends name "07" with a single quoted field and no sub-code.
 */
package com.mivitro.connected.impl.zk.IOT_NB_4G.Command

import com.mivitro.connected.Command.CommandDependencies

class AuthSetting07Command(dependencies: CommandDependencies) : IOTCommand(dependencies) {

    override val commandName: String? get() = "07"

    /**
     * A null lastResultData yields "''", an empty quoted field.
     */
    override val commandExtra: String? get() = "'${lastResultData ?: ""}'"

    override val commandArg: String? get() {
        return "设置"
    }
}
