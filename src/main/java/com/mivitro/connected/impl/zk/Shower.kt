/*
 * Pairs a page url with the 4G/NB and BLE page classes.
 */
package com.mivitro.connected.impl.zk

data class Shower(
    val url: String,
    val nb4g: Class<*>,
    val ble: Class<*>,
)
