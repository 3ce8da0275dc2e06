package client.android.yixiaotong.sdk.bluetooth

/**
 * A 中控 device by name and MAC address; isTimeout marks a run that ran out of time.
 */
class BluetoothDevice(val name: String, val address: String) {
    var isTimeout: Boolean = false
}
