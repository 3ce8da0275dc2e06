package com.mivitro.connected.impl

/**
 * What BleManager reports about a connection; onWriteSuccess carries the bytes the device sent
 * back (its notifications).
 */
interface BleDelegate {
    fun onConnectedSuccess()

    fun onConnectedFailure(message: String?)

    fun onWriteSuccess(data: ByteArray)

    fun onWriteFailure(message: String?)
}

/**
 * Told when a look-up scan starts and ends, and whether it found the device.
 */
interface ScanHandler {
    fun begin()

    fun finish(bl: Boolean)
}
