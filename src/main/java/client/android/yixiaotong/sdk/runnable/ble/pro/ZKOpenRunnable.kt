/*
 * Drives one BLE session with a central-control device: connect, read settings, collect an order,
 * upload it if it is online, then confirm and clear it, and report the outcome to the listener.
 * BleManager calls back into onConnectedSuccess and onWriteSuccess. Incoming bytes are hex-encoded
 * and joined in backResponse until the length byte shows the packet is complete, and the parsed
 * reply picks the next command. Each command send clears the buffer and schedules a TimeoutTask,
 * and only the latest task whose type matches timeOut can still act while running is true.
 * notifyFailure, notifySuccess and notifyClientError post to the main dispatcher and reset
 * running, which ends the run and mutes every later listener call, so run() must come first.
 */
package client.android.yixiaotong.sdk.runnable.ble.pro

import android.content.Context
import android.widget.TextView
import bluetooth2.BluetoothCallback
import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice
import client.android.yixiaotong.sdk.runnable.TimeOut
import client.android.yixiaotong.sdk.utils.ClientException
import com.mivitro.connected.impl.BleDelegate
import com.mivitro.connected.impl.BleManager
import com.mivitro.logassitant.logDebug
import codec.HexCodec
import common.OrderRetryCounter
import dispatch.MainDispatcher
import app.executor.AsyncQueueExecutor
import bluetooth.ConnectOptions
import protocol.ProtocolParser
import protocol.SettingProtocol
import protocol.StringChecks
import support.BleSupport
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlin.math.max

/**
 * # 中控开启运行器
 *
 * 中控设备的BLE连接和命令执行器，实现了 [BleDelegate] 接口。
 *
 * ## 业务流程
 * ```
 * 连接 → 读取参数 → 采集订单 → （上传订单） → 清除订单
 * ```
 *
 * ## 数据接收
 * 中控设备使用分包接收模式：
 * 1. 检查是否包含特定命令头
 * 2. 根据包长度确定期望接收的数据量
 * 3. 累积接收数据直到满足期望量
 * 4. 对完整的响应进行处理
 *
 * @property mContext Android应用上下文
 * @property mCurrentHardware 目标蓝牙设备信息
 * @property userId 用户ID
 * @property balance 余额
 * @property onLine 订单线上线下标志（在线/离线）
 * @property orderTime 订单时间（仅在线订单使用）
 */
class ZKOpenRunnable(
    private val mContext: Context,
    private val mCurrentHardware: BluetoothDevice,
    private val userId: Long,
    private var balance: Short,
    private var onLine: Boolean,
    private val orderTime: String?
) : BleDelegate {

    /** 当前等待的超时类型 */
    private var timeOut: TimeOut? = null

    /** 最近一次调度的超时任务 */
    private var pendingTask: TimeoutTask? = null

    /** 订单ID（从设备返回） */
    private var orderId: String? = null

    /** 蓝牙客户端回调接口 */
    var listener: BluetoothCallback? = null

    /** 日志输出视图 */
    var logView: TextView? = null

    /** 运行标志。true表示运行中 */
    private var running = false

    /** 回复数据剩余待接收长度 */
    var lengthOfBack = 0

    /** BLE管理器引用（单例） */
    private val bleManager get() = BleManager.instance

    /** 任务调度器 */
    private val mainHandler get() = MainDispatcher.instance


    
    /**
     * # 超时任务
     *
     * 执行超时处理的辅助类
     */
    inner class TimeoutTask(
        private val timeOut: TimeOut,           // 超时类型
        private val onTimeout: Runnable? = null // 自定义超时处理
    ) : Runnable {
        /** 执行超时处理 */
        override fun run() {
            // The dispatcher never removes a posted task, so these checks are what make an old
            // wait harmless once the run has ended or a later step has scheduled another wait.
            if (!running) return    // 未运行，直接返回
            if (this !== pendingTask) return // 已被后续超时取代
            // timeOut is also set to null when a connect reply arrives and by resetState, so a
            // task whose wait was already answered stops here even when no newer task replaced it.
            if (this.timeOut != this@ZKOpenRunnable.timeOut) return // 超时类型不匹配
            if (onTimeout != null) {
                onTimeout.run()     // 执行自定义超时处理
            } else {
                // Passing the TimeOut lets the listener tell which step stalled; the message is
                // null here, unlike the protocol-error paths, which pass text and a null TimeOut.
                notifyFailure(mCurrentHardware, this.timeOut, null)   // 通知失败
            }
        }
    }
    
    /**
     * ## 调度超时任务
     *
     * @param timeOut 超时类型
     * @param delayMs 延迟时间（毫秒，最少1000ms）
     */
    private fun scheduleTimeout(timeOut: TimeOut, delayMs: Int) {
        // Both fields are overwritten, so only one wait is live at a time; the task posted before
        // this one stays queued, but the checks in TimeoutTask.run make it return.
        this.timeOut = timeOut                  // 记录超时对象
        pendingTask = TimeoutTask(timeOut)
        // For example, a request of 300 would still wait 1000 ms here.
        mainHandler.postDelayed(
            pendingTask!!,
            max(delayMs, 1000)                  // 最少1秒
        )
    }
    
    /**
     * ## 调度超时任务（带自定义超时处理）
     *
     * @param timeOut 超时类型
     * @param delayMs 延迟时间（毫秒）
     * @param onTimeout 超时时执行的自定义代码
     */
    private fun scheduleTimeoutWithAction(timeOut: TimeOut, delayMs: Int, onTimeout: Runnable) {
        this.timeOut = timeOut                  // 记录超时对象
        pendingTask = TimeoutTask(timeOut, onTimeout)
        // No one-second floor is applied here, so the 300 ms used after a successful abort is kept
        // as given.
        mainHandler.postDelayed(
            pendingTask!!,
            delayMs
        )
    }
    
    /**
     * ## 重置状态
     *
     * 重置运行标志和超时对象。
     */
    private fun resetState() {
        // Clearing running turns every later listener callback into a no-op and lets run() start
        // again; backResponse and lengthOfBack are left as they are.
        running = false                         // 标记为未运行
        timeOut = null                          // 清除超时对象
    }

    /**
     * ## 解析设备时间
     *
     * @param timeStr 设备返回的时间字符串（格式：MMddHHmmss）
     * @return 标准格式的时间字符串（格式：yyyy-MM-dd HH:mm:ss），解析失败时为当前时间
     */
    private fun parseDeviceTime(timeStr: String): String {
        val head = if (StringChecks.isDigits(timeStr) && timeStr.length == 10) {
            // A month later than the current month is taken to be from last year. For example, in
            // February, "1231235959" gets the previous year.
            if (timeStr.substring(0, 2).toInt() > Calendar.getInstance().get(Calendar.MONTH) + 1) {
                (Calendar.getInstance().get(Calendar.YEAR) - 1).toString()  // 跨年，使用上一年
            } else {
                Calendar.getInstance().get(Calendar.YEAR).toString()        // 使用当前年
            }
        } else null
        return try {
            // A leap year is put in front for parsing so that February 29 is kept. Only month, day
            // and time go into the output, after the inferred year. For example, "0315083000"
            // gives the year followed by "-03-15 08:30:00".
            val date = SimpleDateFormat("yyyyMMddHHmmss").parse("2000$timeStr") // 解析输入格式
            head + SimpleDateFormat("-MM-dd HH:mm:ss").format(date)         // 转换为标准格式
        } catch (e: ParseException) {
            // Any ParseException falls back to the current moment with its full year, so a time
            // string is returned either way.
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())          // 使用当前时间
        }
    }

    /**
     * ## 处理接收到的数据
     *
     * 中控设备使用分包接收模式，通过累积数据确定是否收到完整的响应包。
     *
     * 处理流程：
     * 1. 解析接收数据
     * 2. 检查是否包含特定命令头（"550001"）
     * 3. 根据包长度确定期望接收的数据量
     * 4. 累积接收数据
     * 5. 满足期望量后进行响应处理
     * 6. 根据响应内容执行相应的业务逻辑
     *
     * @param data 接收到的字节数据
     */
    private fun handleReceivedData(data: ByteArray) {
        // All matching and length counting below works on this hex text, so every length is in hex
        // characters, two per byte.
        val hexResponse = HexCodec.bytesToHex(data)
        logDebug("接受数据 <- $hexResponse")

        // 阶段1：初始化接收（Initial Reception）
        // 检查是否包含特定命令头，这表示一个新的响应包开始
        if (hexResponse.contains("550001") && hexResponse.length >= 8 && backResponse.length == 0) {
            // A new packet starts only while the buffer is empty, and the length byte is always
            // read from characters 6 to 8 of this chunk.
            backResponse.append(hexResponse)
            // 从包头第4字节提取包长度，计算还需要接收多少字符
            val packetLengthHex = hexResponse.substring(6, 8)
            // For example, length byte "0A" is 10, so (10+1)*2 = 22 characters are expected after
            // the first six. A 20-character first chunk brings 14 of them, which leaves
            // lengthOfBack = 8.
            lengthOfBack = (packetLengthHex.toInt(16) + 1) * 2 - (hexResponse.length - 6)
        }
        // 阶段2：分包接收（Segmented Reception）
        // 累积第一个包后续的数据
        else if (backResponse.length >= 8) {
            backResponse.append(hexResponse)
            // Each later chunk lowers the remainder by its hex length; overshooting leaves it
            // negative, which still counts as complete below.
            lengthOfBack -= hexResponse.length
        }
        // 阶段3：备用处理（Fallback Handling）
        // 在分包接收过程中，如果积累的数据不足以判断包头，继续累积
        else if (backResponse.length in 1 until 8) {
            backResponse.append(hexResponse)
            if (backResponse.length >= 8) {
                val packetLengthHex2 = backResponse.substring(6, 8)
                // Once a short start has grown to eight characters or more, the same formula is
                // applied to the whole buffer instead of a single chunk.
                lengthOfBack = (packetLengthHex2.toInt(16) + 1) * 2 - (backResponse.length - 6)
            }
        }
        // 阶段4：备用初始化（Fallback Reception）
        // 当backResponse为空且数据包含特定字节时，启动新的接收
        else if (hexResponse.contains("55") && hexResponse.length < 8) {
            backResponse.clear()
            backResponse.append(hexResponse)
            // This branch is reached only with an empty buffer and a chunk under eight characters
            // that holds "55"; setting 1 keeps the completion check below from firing on this
            // fragment. A chunk that matches no branch is dropped.
            lengthOfBack = 1  // 标记为已开始接收
        }

        // 数据接收完整后处理
        if (lengthOfBack <= 0 && backResponse.isNotEmpty()) {
            val completeResponse = backResponse.toString()
            // Clearing here leaves the buffer empty for the next reply, even on paths below that
            // send no command.
            backResponse.clear()  // 清空缓冲区，准备接收下一个包

            // 判断连接响应（Connection Response）
            if (ProtocolParser.isReturnSettingResult(completeResponse)) {
                // The settings reply is passed to onFilter, and collecting the order always
                // follows, whatever the message holds.
                val message = ProtocolParser.parseReturnSetting(completeResponse)
                if (running) {
                    listener?.onFilter(mCurrentHardware, message)
                }
                sendConnect()
            }
            // 判断开启状态1（Open State 1）
            else if (ProtocolParser.isConnectResult(completeResponse)) {
                val status = ProtocolParser.parseConnectStatus(completeResponse).toInt()
                logDebug("open1 status:$status")
                // Clearing timeOut makes the pending SendConnect or SendOffConnect task return
                // when it fires, even though it stays queued.
                timeOut = null
                when (status) {
                    0 -> {  // 成功开启
                        if (onLine) {  // 在线订单
                            orderId = ProtocolParser.parseDeviceId(completeResponse)

                            // The upload uses the user, amount and time from the device reply,
                            // not the constructor values. Negative amounts are clamped to 0.
                            val connectOptions = ConnectOptions().apply {
                                studentId = ProtocolParser.parseCardNumber(completeResponse)
                                price = max(0, ProtocolParser.parseTimeOffset(completeResponse))
                                time = parseDeviceTime(ProtocolParser.parseDeviceTime(completeResponse))
                            }

                            // 在线订单的特殊处理：先上传订单，再提交确认
                            AsyncQueueExecutor.getInstance().execute {
                                val isUploadSuccess = tryUploadOrder(mCurrentHardware, connectOptions)
                                if (isUploadSuccess) {
                                    // 上传成功，重置重试计数器并发送确认
                                    OrderRetryCounter.setRetryCount(mContext, userId, 0)
                                    mainHandler.post { sendConfirm() }
                                } else {
                                    if (isSingleOrderOnline()) {
                                        // 单订单在线模式，上传失败则直接报错
                                        notifyFailure(mCurrentHardware, null, "网络不太顺畅，请检查您的网络或稍候重试")
                                    } else {
                                        // 检查重试次数
                                        val retryCount = OrderRetryCounter.getRetryCount(mContext, userId)
                                        // With three or more failures recorded for this user, the
                                        // run fails. Otherwise the count goes up by one, for
                                        // example from 2 to 3, and this session collects again as
                                        // an offline order.
                                        if (retryCount >= 3) {
                                            // 重试3次仍失败，报错
                                            notifyFailure(mCurrentHardware, null, "网络不太顺畅，请检查您的网络或稍候重试")
                                        } else {
                                            // 重试次数增加，切换为脱网模式
                                            OrderRetryCounter.setRetryCount(mContext, userId, retryCount + 1)
                                            // onLine stays false for the rest of this instance, so
                                            // the resend, the confirm and the success report all
                                            // use offline mode.
                                            onLine = false
                                            mainHandler.post { sendConnect() }
                                        }
                                    }
                                }
                            }
                        } else {  // 脱网订单
                            // Offline orders are confirmed straight away, with no upload.
                            orderId = ProtocolParser.parseDeviceId(completeResponse)
                            sendConfirm()
                        }
                    }
                    1 -> notifyFailure(mCurrentHardware, null, "连接失败")
                    2 -> {  // 余额不足
                        if (onLine) {
                            // 在线订单继续处理
                            orderId = ProtocolParser.parseDeviceId(completeResponse)
                            sendConfirm()
                        } else {
                            // 脱网订单余额不足，报错
                            notifyFailure(mCurrentHardware, null, "余额不足")
                        }
                    }
                    15 -> {  // 设备正在被其他用户使用
                        val occupyingUserId = ProtocolParser.parseCardNumber(completeResponse)
                        // shouldAbortBusy gives false when the run has stopped, when there is no
                        // listener, or when the listener throws, so in those cases the busy
                        // failure is what happens.
                        if (shouldAbortBusy(occupyingUserId)) {
                            // 需要终止则发送终止命令
                            sendAbort()
                        } else {
                            notifyFailure(mCurrentHardware, null, "设备正在忙,无法使用")
                        }
                    }
                    else -> notifyFailure(mCurrentHardware, null, "连接失败")
                }
            }
            // 判断开启状态2（Open State 2）
            else if (ProtocolParser.isConfirmResult(completeResponse)) {
                // The confirm reply's status decides the end of the run. 0 and 3 succeed, 5 goes
                // back to collecting, and each other value fails with its own message.
                val status = ProtocolParser.parseOpen2Status(completeResponse).toInt()
                logDebug("open2 status:$status")
                when (status) {
                    // onLine is passed as it stands now, so an order moved to offline after a
                    // failed upload is reported as offline.
                    0 -> notifySuccess(mCurrentHardware, onLine)          // 成功
                    1 -> notifyFailure(mCurrentHardware, null, "连接失败,确认订单上传失败")
                    2 -> notifyFailure(mCurrentHardware, null, "连接失败,余额不足")
                    3 -> notifySuccess(mCurrentHardware, onLine)          // 成功
                    // Collecting again schedules a new wait and leads through the connect reply to
                    // another confirm.
                    5 -> sendConnect()                                    // 重新采集订单
                    13 -> notifyFailure(mCurrentHardware, null, "空间不足,不允许脱网消费")
                    14 -> notifyFailure(mCurrentHardware, null, "写存储器失败")
                    15 -> notifyFailure(mCurrentHardware, null, "设备正在忙,无法使用")
                    else -> notifyFailure(mCurrentHardware, null, "连接失败,确认订单上传失败")
                }
            }
            // 判断中止回复（Abort Reply）
            else if (ProtocolParser.isAbortResult(completeResponse)) {
                logDebug("校验数据 isAbortResult")
                if (ProtocolParser.isAbortSuccess(completeResponse)) {
                    // 中止成功，重新获取余额
                    balance = refreshBalance()
                    if (balance == 0.toShort()) {
                        notifyFailure(mCurrentHardware, null, "余额不足")
                    } else {
                        // The custom action turns this wait into a plain 300 ms delay that sends
                        // the collect command instead of reporting a failure.
                        scheduleTimeoutWithAction(TimeOut.SendConnect, 300) { sendConnect() }
                    }
                } else {
                    // 中止失败，报连接失败
                    notifyFailure(mCurrentHardware, null, "连接失败,请重启设备")
                }
            }
        }
    }

    /**
     * ## 发送中止命令
     *
     * 设备被其他用户占用且需要终止时发送。
     */
    private fun sendAbort() {
        val command = SettingProtocol.abortCommand()
        // Scheduling replaces any earlier wait, so only the 2.5 s abort wait can report from here
        // on.
        scheduleTimeout(TimeOut.SendAbort, 2500)  // 中止命令超时时间为2.5秒
        logDebug("发送命令 终止消费 SendAbort")
        sendCommand(command)
    }

    /**
     * ## 发送确认命令
     *
     * 刷新余额后发送清除订单命令。
     * 根据在线/离线模式使用不同的清除订单命令。
     */
    private fun sendConfirm() {
        // The confirm carries the listener's current balance; when the run has stopped or there is
        // no listener, the last known balance is used.
        balance = refreshBalance()
        // Both modes use the same 15 s SendConfirm wait, and only the command builder and the log
        // label differ.
        if (onLine) {
            // 在线模式的清除订单命令
            val command = ProtocolParser.buildConfirmOnlineCommand(userId, balance, orderId)
            scheduleTimeout(TimeOut.SendConfirm, 15000)  // 确认命令超时时间为15秒
            logDebug("发送命令 清除订单 SendConfirm Online $userId ${balance.toInt()} $orderId")
            sendCommand(command)
        } else {
            // 离线模式：使用离线清除订单命令
            val command = ProtocolParser.buildConfirmOfflineCommand(userId, balance, orderId)
            scheduleTimeout(TimeOut.SendConfirm, 15000)
            logDebug("发送命令 清除订单 SendConfirm Offline $userId ${balance.toInt()} $orderId")
            sendCommand(command)
        }
    }

    /**
     * ## 发送连接命令
     *
     * 构建并发送采集订单命令。
     * 根据在线/离线模式使用不同的命令格式。
     */
    private fun sendConnect() {
        if (onLine) {
            // 在线模式：包含订单时间的采集订单命令
            val command = ProtocolParser.buildCollectOrderCommand(userId, orderTime)
            scheduleTimeout(TimeOut.SendConnect, 5000)  // 连接命令超时时间为5秒
            logDebug("发送命令 采集订单 SendConnect $userId $orderTime")
            sendCommand(command)
        } else {
            // 离线模式：不包含订单时间的连接命令
            val command = ProtocolParser.buildCollectOrderCommand(userId, null)
            // The offline wait uses its own SendOffConnect type, so a timeout shows which mode
            // stalled.
            scheduleTimeout(TimeOut.SendOffConnect, 5000)
            logDebug("发送命令 采集订单 SendOffConnect $userId")
            sendCommand(command)
        }
    }

    /**
     * ## 发送命令到中控设备
     *
     * @param hexCommand 十六进制格式的命令字符串
     */
    private fun sendCommand(hexCommand: String) {
        // Each send discards any partial packet left from the previous exchange, so the next reply
        // is framed from its own header.
        backResponse.clear()
        bleManager.sendCommand(hexCommand)
    }

    /**
     * ## 追加日志到日志视图
     *
     * @param log 日志内容
     */
    private fun appendLog(log: String) {
        // The view is checked again inside the posted block because it may be set to null before
        // that block runs.
        if (logView == null) return
        mainHandler.post {
            if (logView == null) return@post
            logView!!.append(log)
            logView!!.append("\n\n")
        }
    }

    /** 判断是否正在运行 */
    val isRunning: Boolean get() = running

    /**
     * ## 启动蓝牙通信
     *
     * 启动中控设备的连接和通信流程。
     * 如果已在运行中，直接返回。
     */
    fun run() {
        // A call made while a run is active is ignored. Once a notify call has reset running, the
        // same instance can start a new session.
        if (running) return
        running = true
        // Clearing timeOut means a task left from an earlier run, if it still matches pendingTask,
        // fails the type check and does nothing.
        timeOut = null
        // The start notice is posted, so onConnected reaches the listener after run() has
        // returned.
        notifyConnectStart(mCurrentHardware)
        if (BleSupport.isBluetoothEnabled(mContext) && BleSupport.isBleSupported(mContext)) {
            // No wait is scheduled for connecting itself; the first wait starts in
            // onConnectedSuccess.
            bleManager.connect(mCurrentHardware.address, this)
        } else {
            notifyClientError(ClientException("蓝牙不可用或不支持BLE"))
        }
    }

    /**
     * ## 处理连接失败
     *
     * @param error 连接失败原因
     */
    override fun onConnectedFailure(error: String?) {
        notifyFailure(mCurrentHardware, null, error)
    }

    /**
     * ## 处理连接成功
     *
     * BLE连接建立后，发送读取参数命令，开始通信流程的第一步。
     */
    override fun onConnectedSuccess() {
        // The settings reply handled in handleReceivedData moves the run on; if it does not arrive
        // within 8 s, SendGetDeviceSettingCommand is reported.
        scheduleTimeout(TimeOut.SendGetDeviceSettingCommand, 8000)  // 读取超时时间为8秒
        val command = SettingProtocol.buildGetSettingCommand()
        logDebug("发送命令 读取参数 SendGetDeviceSettingCommand 1")
        sendCommand(command)
    }

    /**
     * ## 处理写入失败
     *
     * @param error 写入失败原因
     */
    override fun onWriteFailure(error: String?) {
        notifyFailure(mCurrentHardware, null, error)
    }

    /**
     * ## 处理接收到的数据
     *
     * 直接委托给handleReceivedData方法处理。
     *
     * @param data 接收到的字节数据
     */
    override fun onWriteSuccess(data: ByteArray) {
        // Every reply from the device enters the packet framing through this callback.
        handleReceivedData(data)
    }

    // ===== 以下为BluetoothCallback中的依赖方法 =====

    /**
     * ## 判断是否为单订单在线模式
     *
     * @return 是否为单订单在线模式
     */
    fun isSingleOrderOnline(): Boolean {
        return try {
            // Only a running session asks the listener. When the run has stopped, there is no
            // listener, or an exception is thrown, the answer is false.
            if (running) listener?.shouldReconnect() == true else false
        } catch (e: Exception) {
            logDebug("onlineSingleOrder e=$e")
            false
        }
    }

    /**
     * ## 判断是否需要终止正在使用的设备
     *
     * @param userId 正在使用设备的用户ID
     * @return 是否需要终止设备
     */
    fun shouldAbortBusy(userId: Long): Boolean {
        return try {
            if (running) listener?.checkTimeout(userId) == true else false
        } catch (e: Exception) {
            logDebug("shouldAbortBusyUserId e=$e")
            false
        }
    }

    /**
     * ## 刷新余额
     *
     * 通过回调获取最新余额。
     *
     * @return 更新后的余额
     */
    fun refreshBalance(): Short {
        return try {
            // A missing listener or a null statusCode keeps the current balance, and so does a run
            // that has stopped.
            if (running) listener?.statusCode ?: balance else balance
        } catch (e: Exception) {
            logDebug("updateBalance e=$e")
            balance
        }
    }

    /**
     * ## 尝试上传订单
     *
     * @param device 蓝牙设备
     * @param connectOptions 订单信息
     * @return 上传结果（true表示成功，false表示失败）
     */
    private fun tryUploadOrder(device: BluetoothDevice, connectOptions: ConnectOptions): Boolean {
        return try {
            // Any exception from authenticate counts as a failed upload, which leads into the
            // retry count in handleReceivedData.
            if (running) listener?.authenticate(device, connectOptions) == true else false
        } catch (e: Exception) {
            logDebug("needUploadOrder e=$e")
            false
        }
    }

    /**
     * ## 通知客户端错误
     *
     * @param exception 客户端异常
     */
    private fun notifyClientError(exception: ClientException) {
        // The listener is called on the main dispatcher, and resetState runs in finally, so the
        // run ends even if the listener throws.
        mainHandler.post {
            try {
                if (running) listener?.onError(exception)
            } finally {
                resetState()
            }
        }
    }

    /**
     * ## 通知操作失败
     *
     * @param device 蓝牙设备
     * @param timeOut 超时类型
     * @param errorMessage 错误信息
     */
    private fun notifyFailure(device: BluetoothDevice, timeOut: TimeOut?, errorMessage: String?) {
        mainHandler.post {
            try {
                // When several notifications are queued, only the first reaches the listener,
                // because its resetState clears running before the others run.
                if (running) listener?.onTimeout(device, timeOut, errorMessage)
            } finally {
                resetState()
            }
        }
    }

    /**
     * ## 通知连接开始
     *
     * @param device 蓝牙设备
     */
    private fun notifyConnectStart(device: BluetoothDevice) {
        mainHandler.post {
            // Nothing is reset here, because this call only announces that the run has started.
            if (running) listener?.onConnected(device)
        }
    }

    /**
     * ## 通知操作成功
     *
     * @param device 蓝牙设备
     * @param isOnline 是否在线订单
     */
    fun notifySuccess(device: BluetoothDevice, isOnline: Boolean) {
        mainHandler.post {
            try {
                // A success also runs resetState in finally, so the session ends here and run()
                // may be called again.
                if (running) listener?.onStateChanged(device, isOnline)
            } finally {
                resetState()
            }
        }
    }

    /**
     * 存储接收数据的缓冲区。
     * 用于在分包接收过程中累积数据。
     */
    val backResponse: StringBuilder by lazy { StringBuilder() }
}
