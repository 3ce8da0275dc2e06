package client.android.yixiaotong.sdk.runnable.listener

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice
import client.android.yixiaotong.sdk.runnable.TimeOut
import client.android.yixiaotong.sdk.utils.ClientException

/**
 * Told when a settings write starts, is taken by the device, fails at a step, or cannot run.
 */
interface SettingListener {
    fun onStart(device: BluetoothDevice)

    fun onSuccess(device: BluetoothDevice)

    fun onFail(device: BluetoothDevice, timeOut: TimeOut?)

    fun onBluetoothException(exception: ClientException)
}
