/*
 * Resolves a scanned device QR code to a device-info map. It first tries locally through
 * IOTCommonJS.resolveQrcode, and only if that yields null does it ask the server's GetMachineInfo.
 * On both paths a non-null result from checkDeviceType is returned in place of the map.
 */
package com.mivitro.connected.impl.zk.IOT_NB_4G.Command

import com.mivitro.connected.Command.Command
import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Failure
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.impl.zk.IOT_NB_4G.IOTCommonJS

internal class DeviceQrcReqCommand(dependencies: CommandDependencies) : Command(dependencies) {
    override fun execute(action: Action, input: SuccessResult<Any>?, completion: (Result<Any>?) -> Unit) {
        // Non-string input completes with a Failure that carries the message.
        val qrcode = input?.value as? String ?: return completion(
            Failure("设备信息有误", input?.toString() ?: "")
        )

        // The local path ends before any progress is shown or any network call is made.
        var map = IOTCommonJS.resolveQrcode(qrcode)
        if (map != null) {
            checkDeviceType(device, map)?.also { return completion(it) }
            return completion(SuccessResult(map))
        }
        val device = dependencies.makeDevice()
        dependencies.setProgress("查询中...")
        val https = dependencies.makeHttps("")
        // The code is URL-encoded and added to the base that makeHttps("") returns.
        dependencies.makeNetworking().get("${https}machineinfo/GetMachineInfo?qrCode=${qrcode.urlEncode()}") {
            when (it) {
                is Failure -> completion(Failure(it.title, it.desc))
                is SuccessResult -> {
                    val value = it.value
                    checkDeviceType(device, value)?.also { r -> return@get completion(r) }
                    completion(SuccessResult(value))
                }
            }
        }
    }
}
