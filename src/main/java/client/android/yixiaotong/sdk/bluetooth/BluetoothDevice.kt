package client.android.yixiaotong.sdk.bluetooth

/**
 * A 中控 device by name and MAC address; isTimeout marks a run that ran out of time.
 */
class BluetoothDevice(@JvmField val name: String, @JvmField val address: String) {
    @JvmField var isTimeout: Boolean = false
}
