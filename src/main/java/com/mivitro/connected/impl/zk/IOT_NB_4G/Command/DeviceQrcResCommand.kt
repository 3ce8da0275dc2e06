/*
 * Handles a scan result. It closes the scanner screen if one is still held, then turns a string
 * payload into a Device found by its MAC. The new Device borrows the BLE handle of an already
 * known device with the same MAC. Null input fails, and any other value type is passed on
 * unchanged.
 */
package com.mivitro.connected.impl.zk.IOT_NB_4G.Command

import androidx.fragment.app.FragmentActivity
import com.mivitro.connected.Command.Command
import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Failure
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.Presentation.QRCodeScanMaker
import com.mivitro.connected.impl.zk.Device

internal class DeviceQrcResCommand(dependencies: CommandDependencies) : Command(dependencies) {
    override fun execute(action: Action, input: SuccessResult<Any>?, completion: (Result<Any>?) -> Unit) {
        (QRCodeScanMaker.activityRef?.get() as? FragmentActivity)?.also {
            (it as? QRCodeScanMaker)?.finishNoNull()
        }
        val msg = input?.value
        if (msg == null) {
            completion(Failure("设备信息有误 ${input?.toString() ?: ""}"))
            return
        }
        if (msg is String) {
            val device = Device(msg)
            if (device.mac.isEmpty()) {
                return completion(Failure("二维码无法解析，请手动选择"))
            }
            // Matching is by mac alone, and when no known device matches, ble is set to null.
            val nbDoorOld = dependencies
                .makeBLEService()
                .getDevices()
                .firstOrNull { it.mac == device.mac }
            device.ble = nbDoorOld?.ble
            return completion(SuccessResult(device))
        }
        // Here input is known to be non-null because msg was non-null, and the original result is
        // passed on as it is.
        completion(input!!)
    }
}
