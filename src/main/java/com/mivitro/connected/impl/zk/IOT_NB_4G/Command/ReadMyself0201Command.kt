/*
 * Command "02" in mode '01', labelled 读取, takes the stored opening id (or studentId when there is
 * none) followed by eight zeros.
 */
package com.mivitro.connected.impl.zk.IOT_NB_4G.Command

import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.impl.zk.OpeningIdStore

open class ReadMyself0201Command(dependencies: CommandDependencies): IOTCommand(dependencies) {

    /**
     * This getter is evaluated on each access, so a newly stored opening id is picked up.
     */
    override val commandExtra: String?
        get() = "'01','${OpeningIdStore.getOpeningId(dependencies) ?: studentId}00000000'"

    override val commandName: String?
        get() = "02"

    override val commandArg: String?
        get() = "读取"
}
