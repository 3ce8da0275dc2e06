package ble

import bluetooth2.BluetoothCallback
import bluetooth2.BluetoothListener
import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice
import client.android.yixiaotong.sdk.runnable.TimeOut
import client.android.yixiaotong.sdk.utils.ClientException
import com.mivitro.connected.impl.BleDelegate
import com.mivitro.connected.impl.BleManager

/**
 * The client for a 中控 valve controller (switchRB). Of the controller's command set (the
 * yixiaotong ProtocolParser/SettingProtocol the runnables call) this code base holds the 55 00 01
 * framing and the fixed read (F5) and close (F2) frames, but not the collect and confirm frames
 * the phone would build nor how a reply tells which command it answers, so this client does the
 * part the code defines: it reaches the device over BleManager and reports that the 中控
 * exchange is not available; stop() ends a pending connect.
 */
class BleClient private constructor() {

    companion object {
        private val shared = BleClient()

        @JvmStatic
        fun getInstance() = shared
    }

    private var running = false

    fun open(device: BluetoothDevice, callback: BluetoothCallback, openingId: Long, mode: Short, retry: Boolean, openingTime: String?) {
        run(device, { callback.onConnected(it) }, { callback.onError(it) }, { d, t, m -> callback.onTimeout(d, t, m) })
    }

    fun close(device: BluetoothDevice, listener: BluetoothListener, cardNumber: Long, mode: Short, retry: Boolean, orderNo: String?) {
        run(device, { listener.onConnected(it) }, { listener.onError(it) }, { d, t, m -> listener.onTimeout(d, t, m) })
    }

    private fun run(
        device: BluetoothDevice,
        onConnected: (BluetoothDevice) -> Unit,
        onError: (ClientException) -> Unit,
        onTimeout: (BluetoothDevice, TimeOut?, String?) -> Unit
    ) {
        running = true
        BleManager.connect(device.address, object : BleDelegate {
            override fun onConnectedSuccess() {
                if (!running) return
                running = false
                onConnected(device)
                onError(ClientException("中控设备协议不可用"))
            }

            override fun onConnectedFailure(message: String?) {
                if (!running) return
                running = false
                onTimeout(device, TimeOut.Connect, message)
            }

            override fun onWriteSuccess(data: ByteArray) {}

            override fun onWriteFailure(message: String?) {}
        })
    }

    fun stop() {
        running = false
        BleManager.cancelGattHelper()
    }
}
