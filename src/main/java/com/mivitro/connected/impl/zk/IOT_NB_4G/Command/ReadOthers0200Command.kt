/*
 * Command "02" in mode '00', labelled 采集, shares the 02 code with the '01' read but sends no id
 * argument.
 */
package com.mivitro.connected.impl.zk.IOT_NB_4G.Command

import com.mivitro.connected.Command.CommandDependencies

class ReadOthers0200Command(dependencies: CommandDependencies): IOTCommand(dependencies) {

    override val commandExtra: String?
        get() = "'00'"

    override val commandName: String?
        get() = "02"

    override val commandArg: String?
        get() = "采集"
}
