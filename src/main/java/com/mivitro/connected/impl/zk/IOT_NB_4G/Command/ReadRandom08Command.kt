/*
 * Sends command "08" and, when the response value is a map, copies its data, rns0 and rns1 fields
 * into ZkConfig's default opening id, type and version. The result is then passed on unchanged.
 */
package com.mivitro.connected.impl.zk.IOT_NB_4G.Command

import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.Entities.getString
import com.mivitro.connected.impl.zk.ZkConfig

class ReadRandom08Command(dependencies: CommandDependencies): IOTCommand(dependencies) {

    override val commandName: String?
        get() = "08"

    override fun execute(action: Action, previousInfo: SuccessResult<Any>?, completion: (Result<Any>?) -> Unit) {
        dependencies.makeDevice()
        super.execute(action, previousInfo) { result ->
            val info = result?.asSuccess()?.value as? Map<String, Any>
            if (info != null) {
                // These fields are global, so every later reader of ZkConfig sees the values from
                // the most recent 08 response.
                ZkConfig.defaultOpeningId = info.getString("data")
                ZkConfig.defaultType = info.getString("rns0")
                ZkConfig.defaultVersion = info.getString("rns1")
            }
            completion(result)
        }
    }
}
