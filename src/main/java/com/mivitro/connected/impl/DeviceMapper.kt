/*
 * Maps a scanned BluetoothDevice and its RSSI to a Device, using the MAC address as the name when
 * the device reports none.
 */
package com.mivitro.connected.impl

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import com.mivitro.connected.Entities.Device

@SuppressLint("MissingPermission")
internal fun BluetoothDevice.toDevice(rssi: Int) = Device(
	rawName = this.name ?: this.address,
	mac = this.address,
	rssi = rssi,
	ble = this
)
