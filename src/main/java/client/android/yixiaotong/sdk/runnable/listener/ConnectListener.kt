package client.android.yixiaotong.sdk.runnable.listener

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice
import client.android.yixiaotong.sdk.runnable.TimeOut
import client.android.yixiaotong.sdk.utils.ClientException

/**
 * Told when a connect to a 中控 device starts, reads the device's id, runs out of time at a step
 * (with a message where there is one), or cannot run.
 */
interface ConnectListener {
    fun onStart(device: BluetoothDevice)

    fun onSuccess(device: BluetoothDevice, data: String)

    fun onFail(device: BluetoothDevice, timeOut: TimeOut?, message: String?)

    fun onBluetoothException(exception: ClientException)
}
