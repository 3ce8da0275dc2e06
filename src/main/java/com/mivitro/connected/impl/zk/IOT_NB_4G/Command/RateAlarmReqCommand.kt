/*
 * Submits an alarm from the previous step's data through the API service, but skips the submission
 * in three cases: an alarm was already sent for a non-alert collect, the SN is missing, or the
 * same code slice is already stored for this device. Each skip still completes with a
 * SuccessResult, so the chain carries on. After the service succeeds, the code is saved in prefs
 * under a device-typed key, and that saved value is what suppresses later repeats.
 */
package com.mivitro.connected.impl.zk.IOT_NB_4G.Command

import com.mivitro.connected.Command.Command
import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Failure
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.Entities.getString
import com.mivitro.connected.impl.zk.APIService.APIServiceRegistry
import com.mivitro.connected.impl.zk.typeKey
import com.mivitro.logassitant.substringSafe

class RateAlarmReqCommand(dependencies: CommandDependencies): Command(dependencies) {

    override fun execute(action: Action, previousInfo: SuccessResult<Any>?, completion: (Result<Any>?) -> Unit) {
        if (AlertState.alert && action is Action.collect && !action.isAlert()) {
            return completion(SuccessResult("${action.name}成功", "刚提交过警报"))
        }
        val map = previousInfo?.toMap()
        val sn = map?.getString("SN")
        if (map == null || sn == null) return completion(SuccessResult("${action.name}成功", "无法获取警报" + (previousInfo ?: "")))
        // A fixed slice of the data string is the dedupe code that gets compared with the value
        // stored in prefs.
        val code = map.getString("data").substringSafe(44, 28)
        val codeKey = device.typeKey("${sn}_1")
        // If prefs is null the comparison is false, so the submission goes ahead.
        if (prefs?.getString(codeKey, "") == code) return completion(SuccessResult("${action.name}成功", "已提交过警报"))
        dependencies.setProgress("传参中...")
        APIServiceRegistry.getService(dependencies).updateMachine(map) { result ->
            when (result) {
                is Failure -> completion(Failure(result.title, result.desc))
                is SuccessResult -> {
                    if (action is Action.collect && !action.isAlert()) {
                        AlertState.alert = true
                    }
                    // The code is stored only after a successful submission, so a failed one is
                    // tried again next time.
                    prefs?.edit()?.putString(codeKey, code)?.apply()
                    completion(SuccessResult("${action.name}成功", "提交警报成功"))
                }
            }
        }
    }
}
