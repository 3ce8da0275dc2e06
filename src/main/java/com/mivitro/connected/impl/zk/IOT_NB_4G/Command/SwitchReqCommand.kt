/*
 * Opens or operates a valve in two stages: requestTradeNo first obtains a trade number, then a
 * request is built from the device fields and sent. Opening one of the two listed type/version
 * pairs goes through openValve with a balance-based payload. Every other case goes through
 * operateValve with the device map. On success each path stores values from the response, and for
 * opening it also records the opening data and id before reporting after a two-second delay.
 */
package com.mivitro.connected.impl.zk.IOT_NB_4G.Command

import com.mivitro.connected.Command.Command
import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Failure
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.impl.zk.APIService.APIServiceRegistry
import com.mivitro.connected.impl.zk.OpeningData
import com.mivitro.connected.impl.zk.OpeningIdStore
import com.mivitro.connected.impl.zk.ZkConfig
import com.mivitro.connected.impl.zk.info
import com.mivitro.connected.impl.zk.typeKey
import com.mivitro.logassitant.delay
import com.mivitro.logassitant.logDebug

class SwitchReqCommand(dependencies: CommandDependencies): Command(dependencies) {
    override fun execute(action: Action, data: SuccessResult<Any>?, completion: (Result<Any>?) -> Unit) {
        // A null or non-string result value is passed to completion unchanged, so a failed
        // trade-number request ends the command here.
        requestTradeNo(action) { result ->
            var tradeNo = result?.value as? String
            if (tradeNo != null) {
                sendSwitchRequest(tradeNo, action, data, completion)
            } else {
                completion(result)
            }
        }
    }

    fun sendSwitchRequest(tradeNo: String, action: Action, data: SuccessResult<Any>?, completion: (Result<Any>?) -> Unit) {

        // Opening uses the current user id. Other actions reuse the id saved by an earlier
        // opening, and fall back to userId when none is stored.
        val id = when (action) {
            Action.opening -> userId
            else -> OpeningIdStore.getOpeningId(dependencies) ?: userId
        }

        val dict = mutableMapOf<String, Any >(
                "studentid" to id,
                "mac" to device.mac,
                "machineid" to device.sn,
                "type" to device.type,
                "version" to device.version,
                "nbid" to device.nbid
        )
        if (tradeNo != "") {
            dict["TradeNo"] = tradeNo
        }

        // When a wash mode is available, its raw value goes into CallType, which the balance-based
        // request later reads as useMode.
        dependencies.makeWashMode()?.let {
            dict["CallType"] = it.rawValue
            logDebug("洗衣模式：${it.rawValue}")
        }

        val info = device.info

        val path = info.path.toString()
        val appKey = device.typeKey("AppKey")

        // Without a path, the command fails before any progress is shown or any request is sent.
        if (path.isEmpty()) {
            completion(Failure("${action.name}失败", "无法识别设备类型，\n请先使用蓝牙一次。 \n-> path"))
            return
        }

        dependencies.setProgress("${action.name}中...")

        val isOpening = action == Action.opening


        // These device types/versions open through the balance-based request
        if (isOpening && (device.type == "01" && device.version == "A5" || device.type == "04" && device.version == "65")) {
            if (action == Action.opening) {
                    // The stored balance is scaled by 100 and truncated by toInt below, so 12.75
                    // is sent as 1275. A missing prefs object or key gives 0.
                    val balance = (prefs?.getFloat("userBalance", 0f) ?: 0f) * 100
                    val p = mapOf(
                        "channelWay" to 4,
                        "studentId" to id,
                        "machineId" to device.sn,
                        "balance" to balance.toInt(),
                        "useMode" to (dict["CallType"] ?: 0).toString()
                    )
                    APIServiceRegistry.getService(dependencies).openValve(action, p) { result ->
                        if (result is Failure) {
                            completion(Failure(result.title, result.desc))
                        } else if (result is SuccessResult) {
                            // The success value must be a map, because any other type makes this
                            // cast throw.
                            val map = result.value as Map<String, Any?>
                            val communicationWord = map["communicationWord"] as? String
                            if (communicationWord != null && communicationWord.isNotEmpty()) {
                                // A missing or empty communicationWord leaves the stored value
                                // untouched.
                                prefs?.edit()?.putString("communicationWord", communicationWord)?.apply()
                            }
                            val systemdata = map["systemdata"] as? String ?: ""
                            val systemtime = map["systemtime"] as? String ?: ""
                            if (action == Action.opening) {
                                // Saving the response map lets later non-opening actions reuse
                                // this opening's id through OpeningIdStore.
                                ZkConfig.openingData = OpeningData(systemdata, systemtime)
                                OpeningIdStore.saveOpeningId(dependencies, map)
                            }
                            // This path reports success with an empty string rather than a reid.
                            delay(2.0) {
                                completion(SuccessResult(""))
                            }
                        }
                    }
            }

        } else {
            APIServiceRegistry.getService(dependencies).operateValve(action, dict) { result ->
                if (result is Failure) {
                    completion(Failure(result.title, result.desc))
                } else if (result is SuccessResult) {
                    val map = result.value as Map<String, Any?>
                    val appkey = map["appkey"] as? String
                    if (appkey != null && appkey.isNotEmpty()) {
                        // The response appkey is stored under the device-specific key name from
                        // typeKey, not under "appkey".
                        prefs?.edit()?.putString(appKey, appkey)?.apply()
                    }
                    val systemdata = map["systemdata"] as? String ?: ""
                    val systemtime = map["systemtime"] as? String ?: ""
                    if (action == Action.opening) {
                        ZkConfig.openingData = OpeningData(systemdata, systemtime)
                        OpeningIdStore.saveOpeningId(dependencies, map)
                    }
                    // Only a present reid counts as success, and its string form becomes the
                    // result value after the delay.
                    val reid = map["reid"]
                    if (reid != null) {
                        delay(2.0) {
                            completion(SuccessResult(reid.toString()))
                        }

                    } else {
                        completion(Failure("${action.name}失败", "返回reid为空"))
                    }
                }
            }
        }
    }
}
