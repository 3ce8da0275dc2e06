/*
 * Drives one BLE session with a card device: it connects, reads settings, aborts any pending
 * consumption, optionally collects the order, asks the listener to authenticate it, and then
 * confirms. Device replies arrive through onWriteSuccess as hex fragments. handleReceived
 * reassembles them into frames and, by frame type, picks the next command. Every command arms a
 * timeout recorded in currentTimeOut and currentTask, so a newer timeout disarms an older one.
 * Listener callbacks are posted to MainDispatcher and delivered only while active, and each
 * terminal one ends in reset, so only the first terminal outcome after start reaches the listener.
 */
package client.android.yixiaotong.sdk.runnable.ble.pro

import android.content.Context
import android.widget.TextView
import support.BleSupport
import bluetooth2.BluetoothListener
import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice
import client.android.yixiaotong.sdk.runnable.TimeOut
import client.android.yixiaotong.sdk.utils.ClientException
import codec.HexCodec
import com.mivitro.connected.impl.BleDelegate
import com.mivitro.connected.impl.BleManager
import com.mivitro.logassitant.logDebug
import dispatch.MainDispatcher
import app.executor.AsyncQueueExecutor
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlin.math.max
import bluetooth.ConnectOptions
import protocol.ProtocolParser
import protocol.SettingProtocol
import protocol.StringChecks

/**
 * Implements BleDelegate so BleManager reports connection and data events back here. cardNumber,
 * mode and orderNo feed the connect and confirm commands, and retryAbort decides whether a
 * successful abort leads on to collecting the order or ends the session.
 */
class ZKCloseRunnable(private val mContext: Context, private val mCurrentHardware: BluetoothDevice, private val cardNumber: Long, private val mode: Short, private val retryAbort: Boolean, private val orderNo: String?) : BleDelegate {

    /**
     * Hex characters still missing from the frame being assembled; at or below zero the buffered
     * frame is complete.
     */
    private var remainingLength = 0
    private var logView: TextView? = null
    private var listener: BluetoothListener? = null
    /**
     * True from start until a terminal outcome runs reset; every listener callback and every
     * timeout task checks it.
     */
    private var active = false
    /**
     * Taken from a successful connect result and passed into the confirm command.
     */
    private var deviceId: String? = null
    /**
     * Holds the hex of a partly received frame; cleared when a frame completes and before each
     * command is sent.
     */
    private val builder by lazy { StringBuilder() }
    /**
     * Identity of the pending timeout; TimeOutTask acts only while both this and currentTask still
     * match it, so scheduling anew or nulling this disarms the old task.
     */
    private var currentTimeOut: TimeOut? = null
    private var currentTask: TimeOutTask? = null

    /**
     * Clearing active makes pending timeout tasks and queued listener posts do nothing.
     */
    private fun reset() {
        active = false
        currentTimeOut = null
    }

    private fun getBleManager(): BleManager = BleManager

    fun getRemainingLength(): Int = remainingLength

    private fun getDispatcher(): MainDispatcher = MainDispatcher.instance

    // The device reports MMddHHmmss without a year; a month later than the current one means last year.
    private fun parseDeviceTime(time: String): String {
        val year: String?
        if (StringChecks.isDigits(time) && time.length == 10) {
            val month = time.substring(0, 2);
            // Calendar.MONTH is zero-based, hence the +1; in March (2+1=3) a device month of 11
            // gives last year, while 03 gives this year.
            year = if (month.toInt() > Calendar.getInstance().get(Calendar.MONTH) + 1) {
                (Calendar.getInstance().get(Calendar.YEAR) - 1).toString()
            } else {
                Calendar.getInstance().get(Calendar.YEAR).toString()
            }
        } else year = null
        var result: String;
        try {
            // Parsed in a leap year so that February 29 is kept; only month to second are used.
            val date: Date = SimpleDateFormat("yyyyMMddHHmmss").parse("2000" + time)
            result = year + SimpleDateFormat("-MM-dd HH:mm:ss").format(date)
        } catch (e: ParseException) {
            // An unparseable value falls back to the phone's current time.
            result = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        }
        return result
    }

    fun getBuffer(): StringBuilder = builder

    fun isActive(): Boolean = active

    // Reassembles notification fragments into a full frame; remainingLength counts the hex chars still missing.
    private fun handleReceived(data: ByteArray) {
        val msg = HexCodec.bytesToHex(data);
        logDebug("接收数据 <- $msg")
        // A 550001 header plus its length byte starts a frame; the byte counts bytes after itself,
        // so (len+1)*2 hex chars follow index 6. E.g. len 0x0A needs 22: a 20-char first fragment
        // leaves 22-14 = 8, and an 8-char follow-up brings it to 0.
        if (msg.startsWith("550001") && msg.length >= 8 && getBuffer().length == 0) {
            getBuffer().append(msg)
            val lengthStr = msg.substring(6, 8)
            remainingLength = (lengthStr.toInt(16) + 1) * 2 - (msg.length - 6)
        } else if (getBuffer().length >= 8) {
            getBuffer().append(msg)
            remainingLength -= msg.length
        } else if (getBuffer().length in 1..7) {
            getBuffer().append(msg)
            if (getBuffer().length >= 8) {
                val lengthStr = getBuffer().substring(6, 8);
                remainingLength = (lengthStr.toInt(16) + 1) * 2 - (getBuffer().length - 6)
            }
        } else if (msg.startsWith("55") && msg.length < 8) {
            getBuffer().setLength(0)
            getBuffer().append(msg)
            remainingLength = 1;
        } else return
        if (remainingLength <= 0 && getBuffer().isNotEmpty()) {
            val frame = getBuffer().toString()
            getBuffer().setLength(0)
            // Settings reply: hand it to the listener, then abort any consumption left pending on
            // the device.
            if (ProtocolParser.isReturnSettingResult(frame)) {
                logDebug("校验数据 isReturnSettingResult")
                val settingResult = ProtocolParser.parseReturnSetting(frame)
                if (active) listener?.onFilter(mCurrentHardware, settingResult)
                sendAbort()
            } else if (ProtocolParser.isConnectResult(frame)) {
                val status = ProtocolParser.parseConnectStatus(frame)
                logDebug("校验数据 isConnectResult $status")
                // Disarms the pending SendConnect timeout before the order is verified.
                currentTimeOut = null
                if (status.toInt() == 0) {
                    deviceId = ProtocolParser.parseDeviceId(frame)
                    val number = ProtocolParser.parseCardNumber(frame)
                    // A negative offset is clamped to 0 before it is stored as price.
                    val offset = max(0, ProtocolParser.parseTimeOffset(frame)).toShort()
                    val rawTime = ProtocolParser.parseDeviceTime(frame)
                    val formattedTime = parseDeviceTime(rawTime)
                    val options = ConnectOptions().apply {
                        studentId = number
                        price = offset.toInt()
                        time = formattedTime
                    }
                    // The listener's authenticate runs on the queue executor rather than the
                    // dispatcher.
                    AsyncQueueExecutor.getInstance().execute {
                        onOrderVerified(options)
                    }
                } else if (status.toInt() == 15) {
                    if (ProtocolParser.parseCardNumber(frame) == cardNumber) {
                        sendAbort()
                    } else reportFailure(mCurrentHardware, null, "设备正在忙,无法使用")
                } else {
                    dispatchFinish(mCurrentHardware)
                }
            } else if (ProtocolParser.isConfirmResult(frame)) {
                logDebug("校验数据 isConfirmResult")
                dispatchFinish(mCurrentHardware)
            } else if (ProtocolParser.isAbortResult(frame)) {
                logDebug("校验数据 isAbortResult")
                if (ProtocolParser.isAbortSuccess(frame)) {
                    if (retryAbort) {
                        // The 300 ms wait before collecting the order runs as a TimeOutTask, so a
                        // reset in between cancels it.
                        scheduleTimeOutTask(TimeOut.SendConnect, 300) {
                            sendConnectStep()
                        }
                    } else {
                        dispatchFinish(mCurrentHardware)
                    }
                } else {
                    reportFailure(mCurrentHardware, null, "终止消费失败")
                }
            }
        }
    }

    /**
     * No callback, so if no reply reschedules or clears the timeout within 2.5 s, TimeOutTask
     * reports a SendAbort failure.
     */
    private fun sendAbort() {
        val command = SettingProtocol.abortCommand()
        scheduleTimeOut(TimeOut.SendAbort, 2500)
        logDebug("发送命令 终止消费 SendAbort")
        sendCommand(command)
    }

    /**
     * On timeout the session ends through dispatchFinish rather than reporting failure.
     */
    private fun sendConfirm() {
        val command = SettingProtocol.confirmCommand(cardNumber, mode, deviceId)
        scheduleTimeOutTask(TimeOut.SendConfirm, 2500) { onConfirmTimeout() }
        logDebug("发送命令 清除订单 SendConfirm")
        sendCommand(command)
    }

    /**
     * Waits 5 s for the connect result; on expiry the session finishes rather than failing.
     */
    private fun sendConnect() {
        logDebug("发送命令 采集订单 SendConnect $cardNumber $orderNo")
        val command = ProtocolParser.buildCollectOrderCommand(cardNumber, orderNo)
        scheduleTimeOutTask(TimeOut.SendConnect, 5000) { onConnectTimeout() }
        sendCommand(command)
    }

    fun setListener(listener: BluetoothListener?) {
        this.listener = listener
    }

    fun setRemainingLength(length: Int) {
        remainingLength = length
    }

    fun setLogView(view: TextView?) {
        logView = view
    }

    /**
     * Repeat calls while active are ignored; the outcome of connect arrives in onConnectedSuccess
     * or onConnectedFailure.
     */
    fun start() {
        if (active) return
        active = true
        currentTimeOut = null
        notifyConnecting(mCurrentHardware)
        if (BleSupport.isBluetoothEnabled(mContext) && BleSupport.isBleSupported(mContext)) {
            val address = mCurrentHardware.address
            getBleManager().connect(address, this)
        } else reportException(ClientException("蓝牙不可用或不支持BLE"))
    }

    private fun sendCommand(command: String) {
        // Fragments left from an earlier reply would otherwise be glued onto the answer to this
        // command.
        getBuffer().setLength(0)
        getBleManager().sendCommand(command)
    }

    private fun appendLog(log: String) {
        if (logView == null) return
        getDispatcher().post { appendToView(log) }
    }

    /**
     * Rechecks logView because setLogView may have cleared it before the posted call ran.
     */
    private fun appendToView(log: String) {
        val view = logView ?: return
        view.append(log)
        logView!!.append("\n\n")
    }

    override fun onConnectedFailure(message: String?) {
        reportFailure(mCurrentHardware, null, message)
    }

    /**
     * Reading settings gets 8 s; expiry reports a failure carrying SendGetDeviceSettingCommand.
     */
    override fun onConnectedSuccess() {
        scheduleTimeOut(TimeOut.SendGetDeviceSettingCommand, 8000)
        val command = SettingProtocol.buildGetSettingCommand()
        logDebug("发送命令 读取参数 SendGetDeviceSettingCommand")
        sendCommand(command)
    }

    override fun onWriteFailure(message: String?) {
        reportFailure(mCurrentHardware, null, message)
    }

    /**
     * Device replies arrive through this callback.
     */
    override fun onWriteSuccess(data: ByteArray) {
        handleReceived(data)
    }

    /**
     * Returns false when inactive, with no listener, or if authenticate throws; false ends the
     * session through dispatchFinish instead of confirming.
     */
    private fun verifyOrder(device: BluetoothDevice, orderBean: ConnectOptions): Boolean {
        return try {
            if (active) {
                val current = listener
                if (current != null) current.authenticate(device, orderBean) else false
            } else false
        } catch (e: Exception) {
            false
        }
    }

    private fun reportException(e: ClientException) {
        getDispatcher().post { notifyError(e) }
    }

    private fun notifyError(e: ClientException) {
        try {
            if (active) listener?.onError(e)
        } finally {
            reset()
        }
    }

    private fun reportFailure(device: BluetoothDevice, out: TimeOut?, message: String?) {
        getDispatcher().post { notifyFailed(device, out, message) }
    }

    /**
     * Connection, write and device errors pass a null TimeOut; expired timeouts pass their own.
     */
    private fun notifyFailed(device: BluetoothDevice, out: TimeOut?, message: String?) {
        try {
            if (active) listener?.onTimeout(device, out, message)
        } finally {
            reset()
        }
    }

    private fun notifyConnecting(device: BluetoothDevice) {
        getDispatcher().post { notifyConnected(device) }
    }

    private fun notifyConnected(device: BluetoothDevice) {
        if (active) listener?.onConnected(device)
    }

    private fun dispatchFinish(device: BluetoothDevice) {
        getDispatcher().post { notifyFinished(device) }
    }

    private fun notifyFinished(device: BluetoothDevice) {
        try {
            if (active) listener?.onDisconnected(device)
        } finally {
            reset()
        }
    }

    /**
     * Clamps the delay to at least 1000 ms, so a shorter request waits a full second;
     * scheduleTimeOutTask uses its delay as given.
     */
    private fun scheduleTimeOut(timeOut: TimeOut, delay: Int) {
        currentTimeOut = timeOut
        val task = TimeOutTask(timeOut)
        currentTask = task
        getDispatcher().postDelayed(task, max(delay, 1000).toLong())
    }

    private fun scheduleTimeOutTask(timeOut: TimeOut, delay: Int, runnable: Runnable) {
        currentTimeOut = timeOut
        val task = TimeOutTask(timeOut, runnable)
        currentTask = task
        getDispatcher().postDelayed(task, delay.toLong())
    }

    private fun onOrderVerified(orderBean: ConnectOptions) {
        // The confirm is posted back to the dispatcher from the executor thread.
        if (verifyOrder(mCurrentHardware, orderBean)) getDispatcher().post { sendConfirmStep() } else dispatchFinish(mCurrentHardware)
    }

    private fun sendConfirmStep() {
        sendConfirm()
    }

    private fun sendConnectStep() {
        sendConnect()
    }

    private fun onConfirmTimeout() {
        dispatchFinish(mCurrentHardware)
    }

    private fun onConnectTimeout() {
        dispatchFinish(mCurrentHardware)
    }

    /**
     * Without a callback an expired timeout reports failure with its TimeOut; with one, the
     * callback alone decides what happens.
     */
    inner class TimeOutTask : Runnable {
        var timeOut: TimeOut
        var callback: Runnable? = null

        constructor(timeOut: TimeOut) {
            this.timeOut = timeOut
        }

        constructor(timeOut: TimeOut, callback: Runnable?) {
            this.timeOut = timeOut
            this.callback = callback
        }

        // Acts only if this timeout is still the pending one.
        override fun run() {
            if (!isActive()) return
            if (timeOut === currentTimeOut && this === currentTask) {
                val task = callback
                if (task != null) task.run()
                else reportFailure(mCurrentHardware, timeOut, null)
            }
        }
    }
}
