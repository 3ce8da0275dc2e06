/*
 * Carries system data and system time, both held as strings.
 */
package com.mivitro.connected.impl.zk

data class OpeningData(
    val systemdata: String,
    val systemtime: String,
)
