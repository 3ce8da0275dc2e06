package com.mivitro.connected.impl.zk.MiniProgram.Command

import java.util.Date

/**
 * When the last opening started; a closing reports the minutes since.
 */
object UseTimeTracker {
    var startTime: Date = Date()
}
