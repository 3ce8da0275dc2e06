package com.mivitro.connected.impl

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import com.mivitro.connected.Entities.Device

@SuppressLint("MissingPermission")
internal fun BluetoothDevice.toDevice(rssi: Int) = Device(
	name = this.name ?: this.address,
	address = this.address,
	rssi = rssi,
	connectableDevice = this
)
