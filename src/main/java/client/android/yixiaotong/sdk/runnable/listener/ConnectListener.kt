package client.android.yixiaotong.sdk.runnable.listener

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice
import client.android.yixiaotong.sdk.runnable.TimeOut
import client.android.yixiaotong.sdk.utils.ClientException

/**
 * Told when a 中控 connect starts, succeeds (with the device's id), fails or cannot run.
 */
interface ConnectListener {
    fun onStart(device: BluetoothDevice)

    fun onSuccess(device: BluetoothDevice, deviceHexId: String)

    fun onFail(device: BluetoothDevice, timeOut: TimeOut?, message: String?)

    fun onBluetoothException(exception: ClientException)
}
