package com.mivitro.connected.impl.zk

/**
 * The signed-in user's device as the host app hands it to PickDevice.setup: user type 5 has a
 * bound BLE device (macName, bluetoothMessage = its MAC, isNoRawBLE), other users the room's
 * device (addressMacName, machineMac, machineSN, nbId, deviceType, deviceVersion); shower names
 * the pages for the device kinds.
 */
class UserDevInfo(
    val userType: Int,
    val macName: String,
    val isNoRawBLE: Boolean,
    val bluetoothMessage: String,
    val addressMacName: String,
    val machineMac: String,
    val machineSN: String,
    val nbId: String,
    val deviceType: String,
    val deviceVersion: String,
    val userID: String,
    val shower: Shower,
)
