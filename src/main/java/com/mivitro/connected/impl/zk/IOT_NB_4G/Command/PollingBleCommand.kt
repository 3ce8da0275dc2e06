/*
 * Repeats the ReadMyself0201Command read until the reply shows the requested state, or until
 * device.pollTimeout milliseconds have passed since the first execute. For opening, a reply whose
 * dataString equals DataError.该账户正在使用中 counts as success; for closing, the same reply means retry.
 * Each retry calls execute again through postRetry, passing on the last success and keeping the
 * last failure in LastFailure for the timeout message.
 */
package com.mivitro.connected.impl.zk.IOT_NB_4G.Command

import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Failure
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.impl.zk.IOT_NB_4G.DataError
import com.mivitro.connected.impl.zk.info
import com.mivitro.connected.impl.zk.pollTimeout
import com.mivitro.connected.impl.zk.is4G
import com.mivitro.logassitant.delay
import com.mivitro.logassitant.logDebug

import java.util.Date

class PollingBleCommand(dependencies: CommandDependencies): ReadMyself0201Command(dependencies) {

    /**
     * Set lazily at the first timeout check, so every retry measures against the same start.
     */
    private val startTime: Long by lazy { Date().time }
    private var cancelDelay: ((Boolean) -> Unit)? = null

    override fun execute(
        action: Action,
        data: SuccessResult<Any>?,
        completion: (Result<Any>?) -> Unit
    ) {
        if (isCancelled) {
            logDebug("状态取消 蓝牙")
            return
        }
        val path = device.info.path
        val curTime = Date().time
        if (curTime - startTime >= device.pollTimeout) {
            logDebug("状态超时 蓝牙")
            // data is the success from the previous attempt, so a timeout after a successful read
            // gives a different message from one where the last read failed.
            if (data != null) {
                completion(Failure("请求超时了", "请检查设备状态，然后重试${action.name} -> $path"))
            } else {
                val way = if (device.is4G) "4G" else "远程"
                completion(LastFailure.get() ?: Failure("请检查确认", "已发送${way}${action.name}，请检查是否成功"))
            }
            return
        }

        LastFailure.set(null)
        super.execute(action, data) poll@{
            if (isCancelled) {
                logDebug("状态取消 蓝牙")
                return@poll
            }
            if (action == Action.opening) {
                if (it?.dataString == DataError.该账户正在使用中.toString()) {
                    logDebug("状态成功 蓝牙")
                    completion(SuccessResult("${action.name}成功"))
                } else {
                    postRetry(action, completion, it, curTime)
                }
            } else if (action == Action.closing) {
                if (it?.dataString == DataError.该账户正在使用中.toString()) {
                    postRetry(action, completion, it, curTime)
                } else {
                    logDebug("状态成功 蓝牙")
                    completion(SuccessResult("${action.name}成功"))
                }
            }
        }
    }

    private fun postRetry(action: Action, completion: (Result<Any>?) -> Unit, it: Result<Any>?, startTime: Long) {
        val success = it?.successOrNull()
        LastFailure.set(it?.asFailure())
        executer.pendingCommands.firstOrNull()?.let {
            // A successful read cancels the front pending command on the executer, unless that
            // command is this one.
            if (success != null && it != this) {
                it.isCancelled = true
            }
        }
        logDebug("状态失败 蓝牙")
        var curTime = Date().time
        val passTime = curTime - startTime
        // Attempts start at least two seconds apart: a reply 500 ms after the attempt began waits
        // 1500 ms, passed to delay as 1.5 after dividing by 1000.
        val intervalMs = (if (passTime >= 2_000L) 0 else 2_000L - passTime).toDouble() / 1000
        cancelDelay = delay(intervalMs) {
            execute(action, success, completion)
        }
    }
}
