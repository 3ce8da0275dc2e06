/*
 * Opens DeviceListActivity through an intent and stores the closure in a shared static map, so the
 * activity can be handed to that closure.
 */
package com.mivitro.connected.Command

import android.content.Intent
import com.mivitro.connected.Presentation.DeviceListActivity

class UIDeviceListCommand : UIPresentedCommand<DeviceListActivity> {
    var roomMac: String? = null

    constructor(dependencies: CommandDependencies) : super(dependencies)

    override fun present(closure: (DeviceListActivity) -> Unit) {
        // The closure's hashCode is the map key, and it travels in the intent under "closureHash".
        val hash = closure.hashCode()
        DeviceListActivity.callbacks[hash] = closure
        val intent = Intent(dependencies.makeActivity(), DeviceListActivity::class.java)
        // roomMac is added to the intent only when it is set.
        roomMac?.let {
            intent.putExtra("roomMac", it)
        }
        intent.putExtra("closureHash", hash)
        this.dependencies.makeActivity()?.startActivity(intent)
    }


}
