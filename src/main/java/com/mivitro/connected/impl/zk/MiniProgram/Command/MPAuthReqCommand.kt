/*
 * Requests backend authorization for opening or closing a machine. execute first gets a trade
 * number through requestTradeNo, then authorize validates the device data, derives the machine
 * serial and usage minutes, and sends them with the action to requestWxAuth. Usage time depends on
 * the shared UseTimeTracker.startTime: any action other than closing resets it, and a closing
 * measures from it. On success the returned systemdata is passed on, and makeBillAlert is called
 * only for a closing whose returned student id matches the one held when the request started.
 */
package com.mivitro.connected.impl.zk.MiniProgram.Command

import com.mivitro.connected.Command.Command
import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Failure
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.impl.zk.APIService.APIServiceRegistry
import com.mivitro.logassitant.logDebug
import com.mivitro.logassitant.substringSafe
import java.util.Date
import java.util.Locale

class MPAuthReqCommand(dependencies: CommandDependencies) : Command(dependencies) {

    /**
     * 请求批准
     */
    fun authorize(tradeNo: String, action: Action, data: SuccessResult<Any>?, completion: (result: Result<Any>?) -> Unit) {
        // Null, empty or data of 10 characters or fewer fails with the original data, or an empty
        // string when data is null, and authorize returns early.
        val dataString = data?.dataString.takeIf { !it.isNullOrEmpty() && it.length > 10 } ?: run {
            completion(Failure("授权数据异常", data ?: ""))
            return
        }
        val sn = dataString.substringSafe(2, 8).uppercase(Locale.getDefault())
        var useTime = 0.0
        if (action == Action.closing) {
            val nowTime = Date()
            // Elapsed milliseconds become seconds, then minutes; for example 90000 ms gives 90.0 s
            // and a UseTime of 1.5. A gap of zero or less leaves UseTime at 0.0.
            val difTime = (nowTime.time - UseTimeTracker.startTime.time).toDouble()/1000.0
            if (difTime > 0) {
                useTime = difTime / 60.0
            }
        } else {
            UseTimeTracker.startTime = Date()
        }
        // 透传到prm
        var prm: MutableMap<String, Any> = mutableMapOf(
            "Mac" to device!!.mac,
            "MachineId" to sn,
            "UseTime" to useTime,
            "Machinedata" to dataString,
            "StudentId" to studentId,
            "CallType" to if (action == Action.opening) 0 else 1,
            "PosSystemtime" to "AA"
        )
        // An empty trade number is left out of the request.
        if (tradeNo != "") {
            prm["TradeNo"] = tradeNo
        }
        val washMode = dependencies.makeWashMode()
        // A wash mode, when present, replaces the 0 or 1 CallType taken from the action.
        if (washMode != null) {
            prm["CallType"] = washMode.rawValue
        }
        val dependencies = dependencies
        // Captured before the asynchronous call so the callback can compare it with the studentid
        // the server returns.
        val startStudentId = studentId
        dependencies.setProgress("授权中...")
        APIServiceRegistry.getService(dependencies).requestWxAuth(action, prm) { resultPrm ->
            when (resultPrm) {
                is Failure -> {
                    completion(resultPrm.failure)
                }
                is SuccessResult -> {
                    val dicPrm = resultPrm.value
                    val studentid = dicPrm["studentid"] as? String ?: ""
                    val systemdata = dicPrm["systemdata"] as? String ?: ""
                    val money = dicPrm["money"] as? Int ?: 0
                    val time = dicPrm["time"] as? String ?: ""
                    logDebug("授权成功 money=${money} time=${time} studentid=$studentid")
                    if (action == Action.closing && startStudentId == studentid) {
                        dependencies.makeBillAlert(money, time)
                    }
                    completion(SuccessResult(systemdata))
                }
            }
        }
    }

    override fun execute(action: Action, data: SuccessResult<Any>?, completion: (result: Result<Any>?) -> Unit) {
        requestTradeNo(action) {
            // Without a String trade number the request result is forwarded to completion as it
            // is.
            val tradeNo = it?.value as? String
            if (tradeNo != null) {
                authorize(tradeNo, action, data, completion)
            } else {
                completion(it)
            }
        }
    }
}
