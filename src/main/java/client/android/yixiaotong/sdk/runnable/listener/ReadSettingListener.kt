package client.android.yixiaotong.sdk.runnable.listener

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice
import client.android.yixiaotong.sdk.runnable.TimeOut
import client.android.yixiaotong.sdk.utils.ClientException

/**
 * Told when a settings read starts, reads the settings (as JSON text), runs out of time at a step,
 * or cannot run.
 */
interface ReadSettingListener {
    fun onStart(device: BluetoothDevice)

    fun onSuccess(device: BluetoothDevice, json: String)

    fun onFail(device: BluetoothDevice, timeOut: TimeOut?)

    fun onBluetoothException(exception: ClientException)
}
