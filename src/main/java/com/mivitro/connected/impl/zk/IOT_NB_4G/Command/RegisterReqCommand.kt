/*
 * Registers the device using the previous step's map. 4G devices skip the network call and return
 * at once. NB devices POST to devicenb/RegisterDevice and, on success, store nbFlag and backup in
 * prefs. Both paths end the same way: the map is split into JSON "info" and "alarm" entries.
 */
package com.mivitro.connected.impl.zk.IOT_NB_4G.Command

import com.mivitro.connected.Command.Command
import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Failure
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.Entities.getString
import com.mivitro.connected.impl.zk.typeId
import com.mivitro.connected.impl.zk.is4G
import com.mivitro.connected.impl.zk.typeKey
import com.mivitro.logassitant.mapToJson

class RegisterReqCommand(dependencies: CommandDependencies): Command(dependencies) {

    override fun execute(action: Action, previousInfo: SuccessResult<Any>?, completion: (Result<Any>?) -> Unit) {
        // If previousInfo is missing or is not a map, the command fails with its string form as
        // the description.
        val info = previousInfo?.valueAsMap() ?: return completion(Failure("设备信息有误", previousInfo?.toString() ?: ""))
        val device = dependencies.makeDevice()
        if (device.is4G) {
            val content = info.toMutableMap()
            // Alarm is removed from a copy, so the info JSON leaves it out; a missing or non-map
            // alarm becomes an empty map.
            val alarm = (content.remove("alarm") as? Map<String, Any>) ?: mapOf()
            return completion(SuccessResult(mapOf("info" to content.mapToJson(), "alarm" to alarm.mapToJson())))
        }
        val nbFlagKey = device.typeKey("nbFlag")
        val backupKey = device.typeKey("backup")
        // The map's sn and nbid become machineId and imei, and typeid comes from the device rather
        // than the map.
        val parameters = mapOf<String, Any?>(
            "machineId" to info.getString("sn"),
            "imei" to info.getString("nbid"),
            "nbflag" to info.getString("nbFlag"),
            "deviceName" to info.getString("name"),
            "backupfield" to info.getString("backup"),
            "typeid" to device.typeId
        )
        dependencies.setProgress("注册中...")
        // The base URL is built with an empty path, and the endpoint is appended directly to it.
        val baseUrl = dependencies.makeHttps("")
        dependencies.makeNetworking().post("${baseUrl}devicenb/RegisterDevice", parameters) { result ->
            when (result) {
                is Failure -> completion(Failure("注册失败", result.desc))
                is SuccessResult -> {
                    // Prefs are written only after the server accepts the registration, as two
                    // separate edits.
                    prefs?.edit()?.putString(nbFlagKey, info.getString("nbFlag"))?.apply()
                    prefs?.edit()?.putString(backupKey, info.getString("backup"))?.apply()
                    // This is the same split as the 4G branch, so both paths return the same
                    // shape.
                    val content = info.toMutableMap()
                    val alarm = (content.remove("alarm") as? Map<String, Any>) ?: mapOf()
                    completion(SuccessResult(mapOf("info" to content.mapToJson(), "alarm" to alarm.mapToJson())))
                }
            }
        }
    }
}
