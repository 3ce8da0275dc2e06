package com.mivitro.connected.Command

/**
 * The time a command waits for the device's answer, in seconds (the manager's timeout).
 */
object CommandConfig {
    var timeout: Double = 5.0
        private set

    fun setTimeout(value: Double) {
        timeout = value
    }
}

object Timeouts {
    fun sendTimeout() = CommandConfig.timeout
}
