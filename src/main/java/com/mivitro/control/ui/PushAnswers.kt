package com.mivitro.control.ui

/**
 * The answers a page's shouldPushWebUI can give: open the request in a new BrowserUI, or stop loading it.
 */
object PushAnswers {
    fun doIt() = "doIt"
    fun stop() = "stop"
}
