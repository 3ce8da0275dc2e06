/*
 * Runs one send-and-receive exchange with a BLE device on behalf of a Command. startReceive
 * connects, sendAfterConnect attaches the data callback and writes with a timeout, and each
 * incoming hex chunk is appended to buffer and parsed by the command's readResult. A complete
 * frame (or an abnormal one, after a delay) is turned into a result by the command's onRead, and
 * completeOnUiThread then clears all state and calls the completion on the UI thread. startReceive
 * must come first, because it sets the command, data and service that every later step reads.
 */
package com.mivitro.connected.Command

import com.mivitro.connected.Entities.Device
import com.mivitro.connected.Entities.Failure
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.Utils.BLEService
import com.mivitro.connected.Utils.WeakReferenceDelegate
import com.mivitro.logassitant.runCallback
import com.mivitro.logassitant.delay
import com.mivitro.logassitant.logError
import java.lang.ref.WeakReference

open class CommandReceiver(dependencies: CommandDependencies) {
    /**
     * Dependencies are held weakly; once they are gone, progress, service, device and activity
     * lookups give null, and completeOnUiThread never calls the completion.
     */
    private val dependenciesRef: WeakReference<CommandDependencies> = WeakReference(dependencies)
    /**
     * Lazy, so the value is computed once on first access, and a null from a dropped reference
     * stays cached.
     */
    val studentId: String? by lazy { dependenciesRef.get()?.makeStudentId() }
    val device: Device? by lazy { dependenciesRef.get()?.makeDevice() }

    var command: Command? = null
        private set
    var data: Any? = null
        private set

    var buffer: String = ""
    private var bleService: BLEService? = null
    /**
     * Timer handles returned by delay; each is passed to runCallback before it is replaced or
     * cleared.
     */
    private var retryTask: ((Boolean) -> Unit)? = null
    private var timeoutTask: ((Boolean) -> Unit)? = null
    var sending: Boolean = false
        private set

    // 开始接收
    fun startReceive(data: Any, command: Command?, completion: (Result<Any>?) -> Unit) {
        this.command = command
        this.data = data
        // Cleared so leftover bytes from an earlier exchange don't join the new frame.
        buffer = ""
        // 每次发送重置缓冲区的内容
        dependenciesRef.get()?.setProgress("连接中...")
        bleService = dependenciesRef.get()?.makeBLEService()
        // Weak self, so the callback does not keep this receiver alive and does nothing once it is
        // collected.
        val self by WeakReferenceDelegate(this)
        bleService?.setConnectCallback { result: Result<Any>? ->
            self?.sendAfterConnect(result, data, completion)
        }
        bleService?.connect(device)
    }

    // 设备连接成功后
    fun sendAfterConnect(result: Result<Any>?, data: Any, completion: (Result<Any>?) -> Unit) {
        // Detached so a later connect event cannot trigger a second send.
        bleService?.setConnectCallback(null)
        if (result is SuccessResult) {
            command?.commandArg?.let {
                dependenciesRef.get()?.setProgress("${it}中...")
            }
            val self by WeakReferenceDelegate(this)
            bleService?.setDataCallback { result2 ->
                self?.handleConnectResult(result2, completion)
            }
            sendWithTimeout(data, Timeouts.sendTimeout(), completion)
        } else {
            completeOnUiThread(result, completion)
        }

    }

    // 发送数据
    fun sendWithTimeout(data: Any, timeout: Double, completion: (Result<Any>?) -> Unit) {
        val self by WeakReferenceDelegate(this)
        runCallback(timeoutTask)
        timeoutTask = delay(timeout) {
            // 超时为5秒时以一半时长重发一次，否则按发送失败结束
            if (timeout == 5.0) {
                self?.sendWithTimeout(data, timeout / 2, completion)
            } else {
                self?.completeOnUiThread(Failure("发送失败","设备返回数据超时"), completion)
            }
        }
        sending = true
        bleService?.write(device?.mac, data)
    }


    // 处理返回数据
    fun handleConnectResult(result2: Result<Any>?, completion: (Result<Any>?) -> Unit) {
        if (result2 is SuccessResult) {
            onHexReceived(result2.dataString.uppercase(), completion)
        } else {
            completeOnUiThread(result2, completion)
        }
    }

    // 接受到一段Hex
    fun onHexReceived(hex: String, completion: (Result<Any>?) -> Unit) {
        // Only the first chunk of a frame is checked, because later chunks are appended to a
        // non-empty buffer.
        if (buffer == "" && command?.checkHex(hex) == false) {// 开头 -> A5
            logError("异常数据 不是A5开头 -> $hex ")
            return
        }
        buffer += hex
        val nullBuffer = command?.readResult(buffer)
        nullBuffer?.let { frame ->
            buffer = frame.remaining()
            if (frame.isComplete()) { // 接收完成
                runCallback(retryTask)
                getBackData(completion)
            } else if (frame.isAbnormal()) { // 接收数据异常
                val timeout = Timeouts.sendTimeout()
                runCallback(retryTask)
                // An abnormal frame is read back after half the send timeout (5.0 gives 2.5), and
                // it replaces any pending retry.
                retryTask = delay(timeout / 2) {
                    getBackData(completion)
                }
            }
        }
    }

    // 主动查询返回
    fun getBackData(completion: (Result<Any>?) -> Unit) {
        command?.onRead(data, buffer) { result ->
            completeOnUiThread(result, completion)
        }
    }

    // 清除状态
    fun clear() {
        logError("清除接收")
        runCallback(retryTask)
        retryTask = null
        runCallback(timeoutTask)
        timeoutTask = null
        bleService?.setDataCallback(null)
        bleService?.setConnectCallback(null)
        sending = false
        command = null
    }

    // 完成方法体
    fun completeOnUiThread(result: Result<Any>?, completion: (Result<Any>?) -> Unit) {
        // State is cleared first, so the data and connect callbacks are detached before the
        // completion runs.
        clear()
        dependenciesRef.get()?.makeActivity()?.runOnUiThread {
            completion(result)
        }
    }

}
