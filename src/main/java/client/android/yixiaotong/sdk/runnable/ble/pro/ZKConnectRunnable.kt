/*
 * Connects to one BLE device, asks it for its settings, and rebuilds the hex reply into a frame
 * whose device id goes to the listener. connect opens the link through BleManager.
 * onConnectedSuccess arms a timeout and sends the settings command, and onWriteSuccess passes
 * incoming bytes to parseReceived. parseReceived gathers hex text in stringBuilder until
 * remainingLength reaches zero. Success, failure and exception results are posted to
 * MainDispatcher and reach the listener only while connecting is true. reset then clears that
 * flag, so a late timeout or second result is dropped.
 */
package client.android.yixiaotong.sdk.runnable.ble.pro

import android.content.Context
import android.widget.TextView

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice
import client.android.yixiaotong.sdk.runnable.TimeOut
import client.android.yixiaotong.sdk.runnable.listener.ConnectListener
import client.android.yixiaotong.sdk.utils.ClientException

import com.mivitro.connected.impl.BleDelegate
import com.mivitro.connected.impl.BleManager
import com.mivitro.logassitant.logDebug

import support.BleSupport
import protocol.ProtocolParser
import protocol.SettingProtocol
import dispatch.MainDispatcher
import codec.HexCodec

class ZKConnectRunnable(
    private val mContext: Context,
    private val mCurrentHardware: BluetoothDevice
) : BleDelegate {

    var listener: ConnectListener? = null
    var logView: TextView? = null

    private var connecting: Boolean = false
    private var timeOut: TimeOut? = null

    val stringBuilder: StringBuilder by lazy { StringBuilder() }

    /**
     * Number of hex characters still expected for the frame in stringBuilder; zero or below means
     * the frame is complete.
     */
    var remainingLength: Int = 0

    val isConnecting: Boolean
        get() = connecting

    /**
     * Returns early while an attempt is running, so repeated calls do not open a second link.
     */
    fun connect() {
        if (connecting) {
            return
        }
        connecting = true
        // Clearing timeOut makes any TimeoutTask still queued from an earlier attempt fail its
        // identity check and do nothing.
        timeOut = null
        postStart(mCurrentHardware)
        if (BleSupport.isBluetoothEnabled(mContext) && BleSupport.isBleSupported(mContext)) {
            getBleManager().connectWithDefaults(
                bleAddress = mCurrentHardware.address,
                bleDelegate = this,
                connectTimeOut = 10000
            )
        } else {
            postException(ClientException("蓝牙不可用或不支持BLE"))
        }
    }

    private fun sendData(cmd: String) {
        // Empties the buffer before each command so leftover partial data is not joined to the new
        // reply.
        stringBuilder.clear()
        getBleManager().sendCommand(cmd)
    }

    /**
     * Also clears the device's isTimeout flag, which TimeoutTask sets just before posting its
     * failure.
     */
    fun reset() {
        connecting = false
        timeOut = null
        mCurrentHardware.isTimeout = false
    }

    private fun postLog(log: String) {
        if (logView == null) return
        getMainHandler().post {
            // Reads logView again because it may have been set to null between posting and
            // running.
            val textView = logView ?: return@post
            textView.apply {
                append(log)
                append("\n\n")
            }
        }
    }

    /**
     * The finally block resets state even if the listener throws.
     */
    private fun postException(e: ClientException) {
        getMainHandler().post {
            try {
                if (connecting) {
                    listener?.onBluetoothException(e)
                }
            } finally {
                reset()
            }
        }
    }

    private fun postStart(device: BluetoothDevice) {
        getMainHandler().post {
            if (connecting) {
                listener?.onStart(device)
            }
        }
    }

    fun postSuccess(device: BluetoothDevice, deviceHexId: String) {
        getMainHandler().post {
            try {
                if (connecting) {
                    listener?.onSuccess(device, deviceHexId)
                }
            } finally {
                reset()
            }
        }
    }

    private fun postFail(
        device: BluetoothDevice,
        timeOut: TimeOut?,
        message: String?
    ) {
        getMainHandler().post {
            try {
                if (connecting) {
                    listener?.onFail(device, timeOut, message)
                }
            } finally {
                reset()
            }
        }
    }

    override fun onConnectedSuccess() {
        // The device id comes with the settings reply, which parseReceived hands to postSuccess.
        scheduleTimeout(TimeOut.SendGetDeviceSettingCommand, 8000)
        sendData(SettingProtocol.buildGetSettingCommand())
    }

    override fun onConnectedFailure(exception: String?) {
        postFail(mCurrentHardware, null, exception)
    }

    override fun onWriteSuccess(data: ByteArray) {
        parseReceived(data)
    }

    override fun onWriteFailure(e: String?) {
        postFail(mCurrentHardware, null, e)
    }

    private fun scheduleTimeout(timeOut: TimeOut, timeout: Int) {
        this.timeOut = timeOut
        // Delays under 1000 ms are raised to 1000.
        getMainHandler().postDelayed(TimeoutTask(timeOut), timeout.coerceAtLeast(1000))
    }

    private fun getBleManager(): BleManager {
        return BleManager
    }

    private fun getMainHandler(): MainDispatcher {
        return MainDispatcher
    }

    inner class TimeoutTask(private val timeOut: TimeOut) : Runnable {

        override fun run() {
            if (!isConnecting) return
            // Identity check: only the most recently scheduled timeout fires; reset or a newer
            // schedule replaces the field, so older tasks are ignored.
            if (timeOut === this@ZKConnectRunnable.timeOut) {
                mCurrentHardware.isTimeout = true
                postFail(mCurrentHardware, timeOut, null)
            }
        }
    }

    private fun parseReceived(bs: ByteArray) {
        val str = HexCodec.bytesToHex(bs)
        logDebug("接受数据 <- " + str)
        //开始帧
        if (str.contains("550001") && str.length >= 8 && stringBuilder.isEmpty()) {
            stringBuilder.append(str)
            val substring = str.substring(6, 8)
            // The hex digits at index 6 to 8 give a byte count. For example, a 20-character packet
            // with "0A" there expects (10+1)*2 = 22 characters after the first 6. It has brought
            // 14, which leaves 8.
            remainingLength = (substring.toInt(16) + 1) * 2 - (str.length - 6)
        }
        //后续帧
        else if (stringBuilder.length >= 8) {
            stringBuilder.append(str)
            remainingLength -= str.length
        }
        //分包处理(开始帧截取3位以上的向前计数)
        else if (stringBuilder.isNotEmpty() && stringBuilder.length <= 7) {
            stringBuilder.append(str)
            if (stringBuilder.length >= 8) {
                val substring1 = stringBuilder.substring(6, 8)
                remainingLength = (substring1.toInt(16) + 1) * 2 - (stringBuilder.length - 6)
            }
        }
        //在收到此状态之前无意义的帧反馈，直接使用
        else if (str.contains("55") && str.length < 8) {
            stringBuilder.clear()
            stringBuilder.append(str)
            // A value of 1 keeps this short piece from being emitted at once and holds it as a
            // possible header start.
            remainingLength = 1
        }
        //处理数据

        if (remainingLength <= 0 && stringBuilder.isNotEmpty()) {
            val toString = stringBuilder.toString()
            stringBuilder.clear()
            if (ProtocolParser.isValidFrame(toString)) {
                val deviceId = ProtocolParser.parseDeviceId(toString)
                postSuccess(mCurrentHardware, deviceId)
            }
        }
    }


}
