/*
 * Implements the API service against the own server. Valve, machine and rate requests go through
 * the lazily created networking client, while status, config and device-info queries complete at
 * once with an empty success. Relative paths go straight to the client, whereas valve-state, open,
 * close and gather requests build an absolute URL from baseUrl, a port picked by the enabled flag
 * and device type, and a stored access token. setPosRate encodes a settings map into one
 * setmachinedata string, stores the settings locally, then posts them.
 */
package com.mivitro.connected.impl.zk.APIService

import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Failure
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.Entities.getMap
import com.mivitro.connected.Entities.getString
import com.mivitro.connected.Entities.getVal
import com.mivitro.connected.impl.zk.DeviceType
import com.mivitro.connected.impl.zk.ZkConfig
import com.mivitro.connected.impl.zk.deviceType
import com.mivitro.connected.impl.zk.info
import com.mivitro.connected.impl.zk.typeKey
import com.mivitro.connected.impl.zk.IOT_NB_4G.Command.urlEncode
import com.mivitro.connected.impl.zk.IOT_NB_4G.IOTCommonJS
import com.mivitro.logassitant.enabled
import com.mivitro.logassitant.logDebug
import org.json.JSONObject

internal class OwnAPIService(dependencies: CommandDependencies) : APIService(dependencies) {

    /**
     * Returns the baseUrl fixed at construction, so its prefix does not follow later changes of
     * enabled.
     */
    fun getBaseUrl() = baseUrl

    override fun getHeaders(): Map<String, String> = emptyMap()

    /**
     * Never contacts the server and always reports a failure.
     */
    override fun reportApiError(completion: (Result<Map<String, Any>>) -> Unit) {
        completion(Failure("请求API异常"))
    }

    /**
     * Completes synchronously, before returning, with an empty map; deviceInfo is ignored.
     */
    override fun queryDeviceInfo(deviceInfo: Map<String, Any>, completion: (Result<Map<String, Any>>) -> Unit) {
        completion(SuccessResult(emptyMap()))
    }

    override fun queryStatus(completion: (Result<Map<String, Any>>) -> Unit) {
        completion(SuccessResult(emptyMap()))
    }

    override fun operateValve(
        action: Action,
        params: Map<String, Any>,
        completion: (Result<Map<String, Any>>) -> Unit
    ) {
        // The endpoint name comes from the runtime class of action, so an Action subclass named
        // Open would post to the device path plus /OpenValve.
        networking?.post("${device?.info?.path}/${action::class.simpleName}Valve", params, completion)
    }

    override fun queryConfig(completion: (Result<Map<String, Any>>) -> Unit) {
        completion(SuccessResult(emptyMap()))
    }

    override fun updateMachine(dic: Map<String, Any>, completion: (Result<Map<String, Any>>) -> Unit) {
        // The map is reshaped by buildPayload before posting, and completion is handed straight to
        // the client.
        networking?.post("nb/UpdateMachine", dic.buildPayload(), completion)
    }

    override fun getMachineInfo(qrCode: String, completion: (Result<Map<String, Any>>) -> Unit) {
        val https = dependencies?.makeHttps("")
        // qrCode is URL-encoded because it is placed in the query string; the prefix comes from
        // makeHttps.
        networking?.get("${https}GetMachineInfo?qrCode=${qrCode.urlEncode()}", completion)
    }

    override fun setPosRate(
        settingsResult: SuccessResult<Any>?,
        completion: (Result<Any>) -> Unit
    ) {
        // Copied into a local val so that the null check below smart-casts it for the rest of the
        // method.
        val device = this.device
        val settings =
            settingsResult?.valueAsMap()?.get("settings") as? Map<String, Any>
        // Fails before any encoding when the device, the result map or its nested settings map is
        // missing.
        if (device == null || settingsResult?.valueAsMap() == null || settings == null) {
            return completion(
                Failure("数据转换为字典失败", "data=${settingsResult ?: ""}")
            )
        }
        // sn, type and version come from the top level of the result, while the settings map only
        // feeds setmachinedata.
        val params = mutableMapOf(
            "machineid" to settingsResult.valueAsMap()!!.getString("sn"),
            "machine_typeid" to settingsResult.valueAsMap()!!.getString("type"),
            "machine_ver" to settingsResult.valueAsMap()!!.getString("version"),
            "machineid_random" to ZkConfig.defaultOpeningId

        )

        logDebug("设置参数 $settings")
        val instance = IOTCommonJS

        // Wash and dryer devices use the pulse and mode layout in the else branch, and every other
        // type uses the rate layout.
        if (device.deviceType != DeviceType.wash && device.deviceType != DeviceType.dryer) {
            var settingstr = ""

            // 售水机额外追加冷水价格设置
            if (device.deviceType == DeviceType.drink) {
                // Built first so that, for drink devices, the cold price, pulse and cold volume
                // segments land after sectorNo and before moneyAlarm in the string below; for
                // other types settingstr adds nothing.
                settingstr =
                    settingstr +
                            (instance.settingHex2(settings.getMap("rateColdMoney").getVal())) +
                            instance.settingHex2(settings.getMap("ratePulse").getVal()) +
                            (instance.settingHex2(settings.getMap("liColdSetting").getVal()))

            }

            // The order of the terms is the layout of setmachinedata, so reordering them changes
            // the posted string. limitMoney and moneyAlarm pass 4 as the second argument, and
            // shortAlarm passes 2 with a factor of 0.5 for bath devices and 1 otherwise.
            settingstr =
                (instance.settingHex2(settings.getMap("rateMoney").getVal())) +
                        instance.settingHex2(settings.getMap("ratePulse").getVal()) +
                        (instance.settingHex2(settings.getMap("liSetting").getVal())) +
                        (instance.settingHex2(settings.getMap("limitMoney").getVal(), 4)) +
                        (instance.settingHex2(settings.getMap("deviceType").getVal())) +
                        (instance.settingHex2(settings.getMap("pulseQValue").getVal())) +
                        (instance.settingHex2(
                            settings.getMap("shortAlarm").getVal(),
                            2,
                            if (device.deviceType == DeviceType.bath) 0.5f else 1f
                        )) +
                        instance.settingHex2(settings.getMap("sectorNo").getVal()) +
                        settingstr +
                        instance.settingHex2(
                            settings.getMap("moneyAlarm").getVal(),
                            4
                        )

            params["setmachinedata"] = settingstr

        } else {
            // A fixed literal prefix and suffix surround the pulse width, the pulse space and four
            // wash-mode values, and each mode is passed with a factor of 10f.
            val s =
                "AAAAAAAAAAAAAAAAAA" +
                        instance.settingHex2(settings.getMap("pulseWidth").getVal()) +
                        instance.settingHex2(settings.getMap("pulseSpace").getVal()) +
                        (instance.settingHex2(
                            settings.getMap("modeSpin").getVal(),
                            2,
                            10f
                        )) +
                        (instance.settingHex2(
                            settings.getMap("modeQuick").getVal(),
                            2,
                            10f
                        )) +
                        (instance.settingHex2(
                            settings.getMap("modeStandard").getVal(),
                            2,
                            10f
                        )) +
                        (instance.settingHex2(
                            settings.getMap("modeBedding").getVal(),
                            2,
                            10f
                        )) + "AA"
            params["setmachinedata"] = s
        }

        // The settings are saved under the device's typeKey before the request is sent, so they
        // stay stored even if the post fails.
        dependencies?.makePrefs()
            ?.edit()
            ?.putString(
                device.typeKey("settings"),
                JSONObject(settings).toString()
            )?.apply()


        // completion is called only for a Failure or a map SuccessResult.
        networking?.post("setposrate/SetPosRate", params) {

            if (it is Failure) {
                // Rebuilt with the same title and description so that it fits completion's
                // Result<Any> type.
                completion(
                    Failure(it.title, it.desc)
                )
            } else if (it is SuccessResult<Map<String, Any>>) {
                // The two response fields are joined with no separator and returned as one string.
                val systemdata = it.value.getString("systemdata") + it.value.getString("systemtime")
                // coldRate changes only after the server accepts the rates. Its value is read from
                // the settings that were sent, not from the response.
                coldRate = settings.getMap("rateColdMoney").getVal()
                completion(SuccessResult(systemdata))
            }
        }
    }

    override fun getValveStateById(action: Action, id: String, completion: (Result<Map<String, Any>>) -> Unit) {
        // action is not used, and the id goes into the query string as given.
        networking?.get("${device?.info?.path}/GetValveState?id=$id", completion)
    }

    override fun getValveStateByWord(action: Action, params: String, completion: (Result<Map<String, Any>>) -> Unit) {
        val prod = 8003
        val test = 7003
        val prod2 = 8001
        val test2 = 7001
        // enabled picks 7003 or 7001, otherwise 8003 or 8001, and only wash devices keep the first
        // port of the pair. For example, a dryer with enabled false uses 8001, and a null device
        // also takes the second port.
        var port = if (enabled) test else prod
        val port2 = if (enabled) test2 else prod2
        if (device?.deviceType != DeviceType.wash) {
            port = port2
        }
        // A missing token or missing preferences sends an empty accessToken instead of failing
        // locally.
        val accessToken = dependencies?.makePrefs()?.getString("accessToken", "") ?: ""
        // Unlike relative paths such as ble/ReqAuthWx, this URL is absolute, built from baseUrl
        // and the chosen port.
        val path = "$baseUrl:$port/api/cat1"
        networking?.get("$path/GetValveState?accessToken=$accessToken&communicationWord=$params", completion)
    }

    override fun requestWxAuth(action: Action, params: Map<String, Any>, completion: (Result<Map<String, Any>>) -> Unit) {
        networking?.post("ble/ReqAuthWx", params, completion)
    }

    override fun openValve(action: Action, params: Map<String, Any>, completion: (Result<Map<String, Any>>) -> Unit) {
        val prod = 8003
        val test = 7003
        val prod2 = 8001
        val test2 = 7001
        // Same port choice as getValveStateByWord, recomputed on each call so that it follows the
        // current enabled flag.
        var port = if (enabled) test else prod
        val port2 = if (enabled) test2 else prod2
        if (device?.deviceType != DeviceType.wash) {
            port = port2
        }
        val accessToken = dependencies?.makePrefs()?.getString("accessToken", "") ?: ""
        val path = "$baseUrl:$port/api/cat1"
        networking?.post(
            "$path/OpeningValve?accessToken=$accessToken",
            params,
            completion
        )
    }

    override fun closeValve(action: Action, params: Map<String, Any>, completion: (Result<Map<String, Any>>) -> Unit) {
        val prod = 8003
        val test = 7003
        val prod2 = 8001
        val test2 = 7001
        var port = if (enabled) test else prod
        val port2 = if (enabled) test2 else prod2
        if (device?.deviceType != DeviceType.wash) {
            port = port2
        }
        val accessToken = dependencies?.makePrefs()?.getString("accessToken", "") ?: ""
        val path = "$baseUrl:$port/api/cat1"

        networking?.post(
            "$path/ClosingValve?accessToken=$accessToken",
            params,
            completion
        )
    }

    override fun gatherParseUseData(action: Action, params: Map<String, Any>, completion: (Result<Map<String, Any>>) -> Unit) {
        val prod = 8003
        val test = 7003
        val prod2 = 8001
        val test2 = 7001
        var port = if (enabled) test else prod
        val port2 = if (enabled) test2 else prod2
        if (device?.deviceType != DeviceType.wash) {
            port = port2
        }
        val accessToken = dependencies?.makePrefs()?.getString("accessToken", "") ?: ""
        // Targets the api/nb path on the chosen port, while submitGatherParseUseData posts the
        // same endpoint name as a relative path without a token.
        val path = "$baseUrl:$port/api/nb/GatherParseUseData"
        networking?.post("$path?accessToken=$accessToken", params, completion)
    }

    override fun submitGatherParseUseData(action: Action, params: Map<String, Any>, completion: (Result<Map<String, Any>>) -> Unit) {
        networking?.post("nb/GatherParseUseData", params, completion)
    }

    /**
     * Resolved on first use from dependencies, and null when dependencies is null.
     */
    private val device by lazy { dependencies?.makeDevice() }
    /**
     * When this is null, every method that posts or gets returns without invoking completion.
     */
    private val networking by lazy { dependencies?.makeNetworking() }
    /**
     * Read once at construction, unlike the port choice, which reads enabled on each call.
     */
    val envPrefix = if (enabled) "test" else ""
    /**
     * envPrefix is formatted into the string from ServerConfig.url(). It must stay declared above
     * this line, because property initializers run in declaration order.
     */
    private val baseUrl = String.format(com.mivitro.connected.ServerConfig.url(), envPrefix)
}
