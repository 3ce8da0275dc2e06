/*
 * Sends the F0 read-parameters command through IOTCommand and post-processes the result. For the
 * settings pick, a "发送失败" result becomes an empty success. Any other pick passes the result up
 * unchanged. In all other cases, the device's sn and nbid are filled from the response when either
 * one is blank.
 */
package com.mivitro.connected.impl.zk.IOT_NB_4G.Command

import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.PickType
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult

class ReadDevInfoF0Command(dependencies: CommandDependencies): IOTCommand(dependencies) {

    override val commandName: String?
        get() = "F0"

    override val commandArg: String?
        get() = "读参"

    override fun execute(action: Action, previousInfo: SuccessResult<Any>?, completion: (Result<Any>?) -> Unit) {
        // The device is created before the send so the callback writes SN and IMEI into this
        // instance.
        val device = dependencies.makeDevice()
        super.execute(action, previousInfo) { result ->
            val isSettings = action == Action.pick(PickType.settings)
            if (isSettings && result?.dataString == "发送失败") {
                completion(SuccessResult(""))
                return@execute
            }
            // 发送给上级
            if (action is Action.pick) {
                completion(result)
                return@execute
            }
            // The fields are overwritten only when both SN and IMEI are present as strings; if
            // either is missing, the device is left as it was.
            if (device.sn == "" || device.nbid == "") {
                // A null value or a non-map value makes the cast yield null, which skips the
                // block.
                result?.asSuccess()?.value.let { it as? Map<*, *> }?.let { info ->
                    val sn = info["SN"] as? String
                    val imei = info["IMEI"] as? String
                    if (sn == null || imei == null) {
                        return@let
                    }
                    device.sn = sn
                    device.nbid = imei
                }
            }
            completion(result)
        }
    }
}
