package com.mivitro.control.ui

/**
 * What push returns once the next page has been asked to start.
 */
class PushResult private constructor() {
    companion object {
        fun create() = PushResult()
    }
}
