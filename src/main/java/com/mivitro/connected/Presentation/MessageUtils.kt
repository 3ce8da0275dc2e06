package com.mivitro.connected.Presentation

/**
 * The hint a flow shows on the screen it opens (device list, scanner). One slot: the flows write
 * it, the screens read it.
 */
object MessageUtils {
    var message: String? = null
        private set

    fun setup(initial: String?) {
        message = initial
    }

    fun showMessage(text: String?) {
        message = text
    }

    fun setScanTips(text: String?) {
        message = text
    }

    fun scanTip() = message

    fun currentMessage() = message
}
