/*
 * Caches reflective handles to three methods on the class in deviceKt, each taking a Device.
 * Device.value uses them. A lazy that resolves while deviceKt is null keeps null.
 */
@file:JvmName("DeviceKt")

package com.mivitro.connected.Entities

internal val nameMethod by lazy {
    deviceKt?.getDeclaredMethod("getName", Device::class.java)
}

internal val flagMethod by lazy {
    deviceKt?.getDeclaredMethod("getFlag", Device::class.java)
}

internal val closeFailHintMethod by lazy {
    deviceKt?.getDeclaredMethod("getCloseFailHint", Device::class.java)
}

var deviceKt: Class<*>? = null
