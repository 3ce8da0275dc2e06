/*
 * Updates the device SN through the registered API service once, then flags the device so later
 * runs finish at once.
 */
package com.mivitro.connected.impl.zk.RawBLE.Command

import com.mivitro.connected.Command.Command
import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Failure
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.impl.zk.APIService.APIServiceRegistry

class RBUpdateSnReqCommand(dependencies: CommandDependencies) : Command(dependencies) {

	override fun execute(action: Action, fallback: SuccessResult<Any>?, completion: (Result<Any>?) -> Unit) {
		dependencies.setProgress("更新中...")

		// Completes with a success result when the flag is already set, so the service is not
		// called again.
		if (device.isUpdated) {
			completion(SuccessResult("SN已更新过"))
			return
		}

		val service = APIServiceRegistry.getService(dependencies)

		service.subscribe { result ->
			if (result is Failure) {
				completion(result.failure)
				return@subscribe
			}

			// Other result kinds are ignored, and completion is not called for them.
			if (result !is SuccessResult<*>) {
				return@subscribe
			}

			device.isUpdated = true

			completion(result.successValue)
		}
	}
}
