package ble

import bluetooth2.BluetoothCallback
import bluetooth2.BluetoothListener
import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice
import client.android.yixiaotong.sdk.runnable.ble.pro.ZKCloseRunnable
import client.android.yixiaotong.sdk.runnable.ble.pro.ZKOpenRunnable
import com.mivitro.connected.impl.BleManager

/**
 * The client for a 中控 valve controller (switchRB): open runs a [ZKOpenRunnable] (read settings,
 * collect and upload the order the device holds, confirm the opening with the balance), close a
 * [ZKCloseRunnable] (read settings, end the consumption, collect and upload the order, clear it);
 * stop() ends a connect in progress.
 */
class BleClient private constructor() {

    companion object {
        private val shared = BleClient()

        @JvmStatic
        fun getInstance() = shared
    }

    fun open(device: BluetoothDevice, callback: BluetoothCallback, openingId: Long, balance: Short, onLine: Boolean, openingTime: String?) {
        ZKOpenRunnable(BleManager.context!!, device, openingId, balance, onLine, openingTime).apply { listener = callback }.run()
    }

    fun close(device: BluetoothDevice, listener: BluetoothListener, cardNumber: Long, balance: Short, retryAbort: Boolean, orderNo: String?) {
        ZKCloseRunnable(BleManager.context!!, device, cardNumber, balance, retryAbort, orderNo).apply { setListener(listener) }.start()
    }

    fun stop() {
        BleManager.cancelGattHelper()
    }
}
