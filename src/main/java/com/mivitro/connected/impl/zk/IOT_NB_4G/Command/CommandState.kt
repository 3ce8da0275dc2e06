package com.mivitro.connected.impl.zk.IOT_NB_4G.Command

import com.mivitro.connected.Entities.Failure

/**
 * The last failure a Bluetooth poll saw; a poll that times out reports it.
 */
object LastFailure {
    private var failure: Failure<Any>? = null

    fun get() = failure

    fun set(value: Failure<Any>?) {
        failure = value
    }
}

/**
 * Set once an alarm was uploaded from a collect, so later collects skip the upload.
 */
object AlertState {
    var alert = false
}
