/*
 * Pairs a name with a flag string; both are required.
 */
package com.mivitro.connected.impl.zk

data class ExtraDevice(val name: String, val flag: String)
