/*
 * Asks the backend to authorize an opening or collect action on a device and reports the outcome
 * through a completion callback. execute first obtains a trade number, then requestAuthority
 * parses the frame string read from the device, builds request parameters and picks one of three
 * service calls based on device type and version. Each response becomes an authorization id. On
 * opening, the response is also stored in the shared ZkConfig.openingData and in OpeningIdStore,
 * so that a later collect can match its bill to that session and raise a bill alert.
 */
package com.mivitro.connected.impl.zk.IOT_NB_4G.Command

import com.mivitro.connected.Command.Command
import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Failure
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.Entities.parseHexInt
import com.mivitro.connected.impl.zk.APIService.APIServiceRegistry
import com.mivitro.connected.impl.zk.OpeningData
import com.mivitro.connected.impl.zk.OpeningIdStore
import com.mivitro.connected.impl.zk.ZkConfig
import com.mivitro.connected.impl.zk.isIgnoreJiLiang
import com.mivitro.connected.impl.zk.typeKey
import com.mivitro.logassitant.logDebug
import com.mivitro.logassitant.substringSafe

class AuthorityReqCommand(dependencies: CommandDependencies) : Command(dependencies) {

    /**
     * Completion gets a Failure when there is no frame or the service fails. It gets a plain
     * collect success when there is nothing to bill. Otherwise it gets the authorization id built
     * from the response. The system time taken from the frame here is captured by the response
     * callbacks below and checked during collect.
     */
    fun requestAuthority(tradeNo: String, action: Action, data: SuccessResult<Any>?, completion: (Result<Any>?) -> Unit) {
        // signatureFile is optional and is forwarded only when the data map contains it.
        val signatureFile = (data?.toMap()?.get("signatureFile") ?: null)

        var systemTime = ""
        var machineData = ""
        val dataString = data?.dataString
        // Without a frame string there is nothing to parse, so the call fails before any network
        // request.
        if (dataString == null) {
            completion(Failure("授权数据为空"))
            return
        }
        // The first two characters select the frame layout; only types 00 and 01 with at least 48
        // characters carry system time and machine data.
        val deviceType = dataString.substringSafe(0, 2)
        val fromFilterResult = (deviceType == "00" || deviceType == "01") && dataString.length >= 48
        if (fromFilterResult) {
            // 这类设备的 SystemTime 和 MachineData 位置不同
            if (device.isIgnoreJiLiang) {
                // In this mode the machine data field starts at offset 20 and the system time at
                // offset 52, which is further along than in the other mode.
                systemTime = dataString.substringSafe(52, 12)
                machineData = dataString.substringSafe(20, 32)
            } else {
                systemTime = dataString.substringSafe(36, 12)
                machineData = dataString.substringSafe(20, 16)
            }
        } else {
            // For other frames a collect ends here with the device type as its value. An opening
            // continues with empty systemTime and machineData, so the bill matching below cannot
            // succeed on systemTime for such frames.
            if (action is Action.collect) {
                completion(SuccessResult("采集成功", deviceType))
                return
            }
        }

        // The two characters at offset 48 are sent as the water temperature; shorter frames send
        // "00".
        val watertemperature = if (dataString.length >= 50) {
            dataString.substringSafe(48, 2)
        } else {
            "00"
        }

        // CallType starts as 0 for opening and 1 for anything else. The wash mode block below may
        // overwrite it.
        val postData = mutableMapOf<String, Any>(
                "StudentId" to userId,
                "Mac" to device.mac,
                "MachineId" to device.sn,
                "MachineTypeid" to device.type,
                "MachineVer" to device.version,
                "Machinedata" to machineData,
                "MachineRandom" to ZkConfig.defaultOpeningId,
                "PosSystemtime" to systemTime,
                "CallType" to if (action == Action.opening) 0 else 1,
                "watertemperature" to watertemperature.parseHexInt())

        with(tradeNo) {
            // An empty trade number is left out of the request instead of being sent as an empty
            // field.
            if (tradeNo != "") {
                postData.put("TradeNo", tradeNo)
            }
        }
        with(signatureFile) {
            if (signatureFile != null) {
                postData.put("signatureFile", signatureFile)
            }
        }
        // When a wash mode is set, a collect always sends CallType 0 and any other action sends
        // the mode's raw value.
        val washMode = dependencies.makeWashMode()
        if (washMode != null) {
            if (action is Action.collect) {
                postData["CallType"] = 0
            } else {
                postData["CallType"] = washMode.rawValue
                logDebug("洗衣模式：${washMode.rawValue}")
            }
        }

        // This local device, fetched again from dependencies, shadows the inherited device
        // property for the rest of the method. appKey is the type-specific preference key under
        // which a returned appkey is stored.
        val device = dependencies.makeDevice()
        val appKey = device.typeKey("AppKey")

        dependencies.setProgress("授权中...")

        // && binds tighter than ||, so this matches type 01 with version A5, or type 04 with
        // version 65. Only the last branch sends postData; these two models build their own
        // parameter maps.
        if (device.type == "01" && device.version == "A5" || device.type == "04" && device.version == "65") {
            if (action == Action.opening) {
                val useMode = postData["CallType"].toString()
                var studentId: String? = userId
                if (action != Action.opening) {
                    studentId = OpeningIdStore.getOpeningId(dependencies)
                    if (studentId == null) {
                        studentId = userId
                    }
                }
                // The balance is the stored userBalance scaled by 100 and truncated, so 12.5
                // becomes 1250. A missing prefs value or key sends 0.
                val params = mapOf("channelWay" to 1,
                        "studentId" to (studentId ?: userId),
                        "machineId" to device.sn,
                        "balance" to ((prefs?.getFloat("userBalance", 0f) ?: 0f) * 100).toInt(),
                        "randomKey" to ZkConfig.defaultOpeningId,
                        "random0" to ZkConfig.defaultType,
                        "random1" to ZkConfig.defaultVersion,
                        "useMode" to useMode)

                // The authorization id is characters 16 to 48 of machineData followed by
                // characters 48 to 60. A missing machineData fails the !! check, and a value
                // shorter than 60 characters makes substring throw.
                APIServiceRegistry.getService(dependencies).openValve(action, params) { result ->
                    if (result is Failure) {
                        completion(Failure(result.title, result.desc))
                    } else {
                        val value = (result as? SuccessResult<Map<String, Any?>>)?.value
                        value?.let {
                            val communicationWord = it["machineData"] as? String
                            val communicationWord1 = communicationWord!!.substring(16, 48)
                            val communicationWord2 = communicationWord.substring(48, 60)
                            val studentid1 = it["studentid"] as? String ?: ""
                            if (action == Action.opening) {
                                // Saving the session here lets a later collect recognize its own
                                // bill by comparing system time and student id.
                                ZkConfig.openingData = OpeningData(communicationWord1, communicationWord2)
                                OpeningIdStore.saveOpeningId(dependencies, it)
                            }
                            val authId = communicationWord1 + communicationWord2
                            val posmoney = it["posmoney"] as? Int ?: 0
                            val postime = it["postime"] as? String ?: ""
                            logDebug("授权成功" + " money=" + posmoney + " time=" + postime + " studentid=" + studentid1)
                            if (action is Action.collect) {
                                // A collect with no amount is reported as a plain success, with no
                                // bill alert and no authorization id.
                                if (posmoney == 0) {
                                    completion(SuccessResult("采集成功"))
                                    return@openValve
                                }
                                // The bill is first matched by frame system time plus student id.
                                // On a match, the saved session is cleared so the same bill cannot
                                // match it again. Otherwise the stored opening id must equal the
                                // returned student id.
                                if (systemTime != "" && systemTime == ZkConfig.openingData.systemtime && studentid1 == dependencies.makeStudentId()) {
                                    ZkConfig.openingData = OpeningData("", "")
                                    dependencies.makeBillAlert(posmoney, postime)
                                } else {
                                    if (OpeningIdStore.getOpeningId(dependencies) != "" && OpeningIdStore.getOpeningId(dependencies) == studentid1) {
                                        dependencies.makeBillAlert(posmoney, postime)
                                    }
                                }
                            }
                            completion(SuccessResult(authId))
                        }
                    }
                }
            } else {
                // For non-opening actions on these models, the stored ZkConfig.sessionKey is sent
                // as machine data instead of the frame's value.
                val params = mapOf("machineId" to device.sn,
                        "Machinedata" to ZkConfig.sessionKey,
                        "MachineRandom" to ZkConfig.defaultOpeningId,
                        "Random0" to ZkConfig.defaultType,
                        "Random1" to ZkConfig.defaultVersion)
                APIServiceRegistry.getService(dependencies).gatherParseUseData(action, params) { result ->
                    if (result is Failure) {
                        completion(Failure(result.title, result.desc))
                    } else {
                        val value = (result as? SuccessResult<Map<String, Any?>>)?.value
                        value?.let {
                            // This branch reads the same 16 to 60 character window as the opening
                            // branch, but from communicationWord, with the same failure on a
                            // missing or short value.
                            val communicationWord = it["communicationWord"] as? String
                            val communicationWord1 = communicationWord!!.substring(16, 48)
                            val communicationWord2 = communicationWord.substring(48, 60)
                            val studentid1 = it["studentid"] as? String ?: ""
                            if (action == Action.opening) {
                                ZkConfig.openingData = OpeningData(communicationWord1, communicationWord2)
                                OpeningIdStore.saveOpeningId(dependencies, it)
                            }
                            val authId = communicationWord1 + communicationWord2
                            val posmoney = it["posmoney"] as? Int ?: 0
                            val postime = it["postime"] as? String ?: ""
                            logDebug("授权成功" + " money=" + posmoney + " time=" + postime + " studentid=" + studentid1)
                            if (action is Action.collect) {
                                if (posmoney == 0) {
                                    completion(SuccessResult("采集成功"))
                                    return@gatherParseUseData
                                }
                                // Matching and clearing work as in the opening branch, and the
                                // extra log marks when the saved session is cleared.
                                if (systemTime != "" && systemTime == ZkConfig.openingData.systemtime && studentid1 == dependencies.makeStudentId()) {
                                    logDebug("授权成功" + " 清数据" )
                                    ZkConfig.openingData = OpeningData("", "")
                                    dependencies.makeBillAlert(posmoney, postime)
                                } else {
                                    if (OpeningIdStore.getOpeningId(dependencies) != "" && OpeningIdStore.getOpeningId(dependencies) == studentid1) {
                                        dependencies.makeBillAlert(posmoney, postime)
                                    }
                                }
                            }
                            completion(SuccessResult(authId))
                        }
                    }
                }
            }
        } else {
            // All other models send the full postData built from the frame.
            APIServiceRegistry.getService(dependencies).submitGatherParseUseData(action, postData) { result ->
                if (result is Failure) {
                    completion(Failure(result.title, result.desc))
                } else {
                    val value = (result as? SuccessResult<Map<String, Any?>>)?.value
                    value?.let {
                        val appkeyString = it["appkey"] as? String
                        with(appkeyString) {
                            // A non-empty appkey from the response is saved under the
                            // type-specific key, replacing any earlier value.
                            if (appkeyString != null && appkeyString.isNotEmpty()) {
                                prefs?.edit()?.putString(appKey, appkeyString)?.apply()
                            }
                        }
                        val studentid1 = it["studentid"] as? String ?: ""
                        val systemdata1 = it["systemdata"] as? String ?: ""
                        val systemtime1 = it["systemtime"] as? String ?: ""
                        if (action == Action.opening) {
                            ZkConfig.openingData = OpeningData(systemdata1, systemtime1)
                            OpeningIdStore.saveOpeningId(dependencies, it)
                        }
                        // The authorization id is systemdata followed by systemtime. Either part
                        // is empty when the response lacks it.
                        val authId = systemdata1 + systemtime1
                        val posmoney = it["posmoney"] as? Int ?: 0
                        val postime = it["postime"] as? String ?: ""
                        logDebug("授权成功" + " money=" + posmoney + " time=" + postime + " studentid=" + studentid1)
                        if (action is Action.collect) {
                            if (posmoney == 0) {
                                completion(SuccessResult("采集成功"))
                                return@submitGatherParseUseData
                            }
                            // When systemTime is empty, only the opening-id fallback can trigger
                            // the bill alert.
                            if (systemTime != "" && systemTime == ZkConfig.openingData.systemtime && studentid1 == dependencies.makeStudentId()) {
                                ZkConfig.openingData = OpeningData("", "")
                                dependencies.makeBillAlert(posmoney, postime)
                            } else {
                                if (OpeningIdStore.getOpeningId(dependencies) != "" && OpeningIdStore.getOpeningId(dependencies) == studentid1) {
                                    dependencies.makeBillAlert(posmoney, postime)
                                }
                            }
                        }
                        completion(SuccessResult(authId))
                    }
                }
            }
        }
    }

    override fun execute(action: Action, data: SuccessResult<Any>?, completion: (Result<Any>?) -> Unit) {
        // Authorization always waits for the trade number. A result without a string value, such
        // as a failure, is passed on to completion unchanged, and no authorization is requested.
        requestTradeNo(action) { result ->
            val tradeNo = result?.value as? String
            if (tradeNo != null) {
                requestAuthority(tradeNo, action, data, completion)
            } else {
                completion(result)
            }
        }
    }
}
