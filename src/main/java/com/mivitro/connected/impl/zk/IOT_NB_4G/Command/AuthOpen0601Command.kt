/*
 * Kotlin command class that sends name "06" with sub-code '01' and its own label argument.
 */
package com.mivitro.connected.impl.zk.IOT_NB_4G.Command

import com.mivitro.connected.Command.CommandDependencies

class AuthOpen0601Command(dependencies: CommandDependencies) : IOTCommand(dependencies) {

    override val commandName: String? get() = "06"

    /**
     * This matches the '02' command except for the first quoted field, so the sub-code alone tells
     * the two apart.
     */
    override val commandExtra: String? get() = "'01','${lastResultData ?: ""}'"

    override val commandArg: String? get() {
        return "开阀"
    }
}
