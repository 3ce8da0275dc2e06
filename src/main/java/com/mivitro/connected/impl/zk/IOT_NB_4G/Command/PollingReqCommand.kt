/*
 * Polls the backend for the valve state of an action until it reports success, the command is
 * cancelled, or device.pollTimeout milliseconds have passed since the first timed attempt. The id
 * comes from the previous command's result, read from data.dataString, and isChained is true.
 * Boards with type 01 and version A5, or type 04 and version 65, as stored by IOTCommand.onRead,
 * are queried by a stored communication word; all others are queried by id. Each failed query
 * schedules execute again with the same data.
 */
package com.mivitro.connected.impl.zk.IOT_NB_4G.Command

import com.mivitro.connected.Command.Command
import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Failure
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.impl.zk.APIService.APIServiceRegistry
import com.mivitro.connected.impl.zk.info
import com.mivitro.connected.impl.zk.pollTimeout
import com.mivitro.connected.impl.zk.is4G
import com.mivitro.logassitant.delay
import com.mivitro.logassitant.logDebug

import java.util.Date

// 去后台轮询
class PollingReqCommand(dependencies: CommandDependencies): Command(dependencies) {

    /**
     * Set lazily at the first timeout check and reused across retries, so the timeout bounds the
     * whole polling run rather than a single request.
     */
    private val startTime: Long by lazy { Date().time }
    private var cancelDelay: ((Boolean) -> Unit)? = null
    override val isChained: Boolean
        get() = true

    override fun execute(
        action: Action,
        data: SuccessResult<Any>?,
        completion: (Result<Any>?) -> Unit
    ) {
        // A cancelled command returns without calling completion, here and in both response
        // callbacks.
        if (isCancelled) {
            logDebug("状态取消 后台")
            return
        }
        val path = device.info.path
        val id = data?.dataString
        logDebug("id$id")
        // This check comes before the timeout check, so a missing id fails at once and startTime
        // has not yet been set.
        if (id == null) {
            logDebug("状态失败 id不能为空")
            completion(Failure("查状态失败", "轮询后台获取${action.name}状态,id不能为空 -> $path"))
            return
        }

        val curTime = Date().time
        if (curTime - startTime >= device.pollTimeout) {
            logDebug("状态超时 id=$id")
            val prefix = if (device.is4G) "4G" else "远程"
            completion(Failure("请检查确认", "已发送${prefix}${action.name}，请检查是否成功"))
            return
        }

        // 部分特殊回路板，使用通讯词查状态
        if (device.type == "01" && device.version == "A5" ||
            device.type == "04" && device.version == "65") {
            val communicationWord = prefs?.getString("communicationWord", "") ?: ""
            val queryParams = mapOf("communicationWord" to communicationWord)
            // If prefs or the preference is missing, the word is an empty string and is still
            // sent.
            val queryCmd = prefs?.getString("communicationWord", "") ?: ""
            APIServiceRegistry.getService(dependencies).getValveStateByWord(action, queryCmd) { result ->
                if (isCancelled) {
                    logDebug("状态取消 后台")
                    return@getValveStateByWord
                }
                when (result) {
                    is Failure -> {
                        logDebug("状态失败 ${result.title} ${result.desc}")
                        val passTime = Date().time - curTime
                        // Keeps queries at least two seconds apart: with a 700 ms response the
                        // wait is 1300 ms, passed to delay as 1.3 after dividing by 1000.
                        val intervalMs = (if (passTime >= 2_000L) 0 else 2_000L - passTime).toDouble() / 1000
                        cancelDelay = delay(intervalMs) {
                            execute(action, data, completion)
                        }
                    }
                    is SuccessResult -> {
                        logDebug("状态成功 id=$id")
                        completion(SuccessResult("${action.name}成功"))
                    }
                }
            }
            return
        }

        // Retry and success handling match the communication-word branch, but the query is keyed
        // by the id from data.
        APIServiceRegistry.getService(dependencies).getValveStateById(action, id) {
            if (isCancelled) {
                logDebug("状态取消 后台")
                return@getValveStateById
            }
            when (it) {
                is Failure -> {
                    logDebug("状态失败 ${it.title} ${it.desc}")
                    val passTime = Date().time - curTime
                    val intervalMs = (if (passTime >= 2_000L) 0 else 2_000L - passTime).toDouble() / 1000
                    cancelDelay = delay(intervalMs) {
                        execute(action, data, completion)
                    }
                }
                is SuccessResult -> {
                    logDebug("状态成功 id=$id")
                    completion(SuccessResult("${action.name}成功"))
                }
            }
        }
    }

}
