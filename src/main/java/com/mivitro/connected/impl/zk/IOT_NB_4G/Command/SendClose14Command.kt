/*
 * Command "14", labelled 关阀, takes the stored opening id (or studentId when there is none)
 * followed by eight zeros, re-read on every access.
 */
package com.mivitro.connected.impl.zk.IOT_NB_4G.Command

import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.impl.zk.OpeningIdStore

class SendClose14Command(dependencies: CommandDependencies): IOTCommand(dependencies) {

    override val commandExtra: String?
        get() = "'${OpeningIdStore.getOpeningId(dependencies) ?: studentId}00000000'"

    override val commandName: String?
        get() = "14"

    override val commandArg: String?
        get() = "关阀"
}
