package com.mivitro.connected.Command

/**
 * What a command made of the bytes received so far: a complete answer, or more to wait for. An
 * abnormal frame is read anyway after half the send timeout.
 */
class CommandFrame(
    private val complete: Boolean,
    private val accumulatedData: String,
    private val abnormal: Boolean = false
) {
    fun isComplete() = complete

    fun isAbnormal() = abnormal

    /**
     * The data the receiver keeps as its buffer.
     */
    fun remaining() = accumulatedData
}
