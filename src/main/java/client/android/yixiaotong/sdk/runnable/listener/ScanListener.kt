package client.android.yixiaotong.sdk.runnable.listener

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice
import client.android.yixiaotong.sdk.utils.ClientException

/**
 * Told when a device scan starts, finds a device, ends, or cannot run.
 */
interface ScanListener {
    fun onStart()

    fun onScan(device: BluetoothDevice)

    fun onComplete()

    fun onBluetoothException(exception: ClientException)
}
