/*
 * Kotlin command class that sends name "06" with sub-code '02' and the label argument.
 */
package com.mivitro.connected.impl.zk.IOT_NB_4G.Command

import com.mivitro.connected.Command.CommandDependencies

class AuthClean0602Command(dependencies: CommandDependencies) : IOTCommand(dependencies) {

    override val commandName: String? get() = "06"

    /**
     * A null lastResultData gives "'02',''", so the second quoted field is empty rather than the
     * word null.
     */
    override val commandExtra: String? get() = "'02','${lastResultData ?: ""}'"

    override val commandArg: String? get() {
        return "读单"
    }
}
