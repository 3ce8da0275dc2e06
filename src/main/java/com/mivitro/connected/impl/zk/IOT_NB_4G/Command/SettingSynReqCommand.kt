/*
 * Shows a sync progress message, starts a configuration query with an empty callback, and reports
 * success at once, so completion neither waits for nor reflects the query's outcome.
 */
package com.mivitro.connected.impl.zk.IOT_NB_4G.Command

import com.mivitro.connected.Command.Command
import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.impl.zk.APIService.APIServiceRegistry

class SettingSynReqCommand(dependencies: CommandDependencies): Command(dependencies) {
    override fun execute(action: Action, data: SuccessResult<Any>?, completion: (Result<Any>?) -> Unit) {
        dependencies.setProgress("同步中...")
            APIServiceRegistry.getService(dependencies).queryConfig {}
            completion(SuccessResult("设置同步成功"))
    }
}
