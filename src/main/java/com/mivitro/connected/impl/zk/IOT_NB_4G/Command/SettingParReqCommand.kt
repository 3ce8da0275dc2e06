/*
 * Shows an authorising progress message, then hands the previous step's result and the completion
 * straight to the API service's setPosRate. Outcome and timing are left entirely to the service.
 */
package com.mivitro.connected.impl.zk.IOT_NB_4G.Command

import com.mivitro.connected.Command.Command
import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.impl.zk.APIService.APIServiceRegistry

class SettingParReqCommand(dependencies: CommandDependencies): Command(dependencies) {

    override fun execute(action: Action, previousInfo: SuccessResult<Any>?, completion: (Result<Any>?) -> Unit) {
        dependencies.setProgress("授权中...")
        // previousInfo may be null and is passed through as it is.
        APIServiceRegistry.getService(dependencies).setPosRate(previousInfo, completion)
    }
}
