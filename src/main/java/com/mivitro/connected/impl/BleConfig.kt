/*
 * Holds mutable BLE settings used elsewhere: service and characteristic UUID lists, a delay, a
 * fixed descriptor UUID, a GATT address helper and a default MTU.
 */
package com.mivitro.connected.impl

import android.bluetooth.BluetoothGatt
import java.util.UUID

internal var serviceUuids: MutableList<String> = mutableListOf("FFE0")
internal var characteristicUuids: MutableList<String> = mutableListOf("FFE1")

internal var delayMillis: Long = 0L

internal val descriptorUuid: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

internal fun BluetoothGatt.getGattAddress(): String = this.device.address

internal const val DEFAULT_MTU = 40
