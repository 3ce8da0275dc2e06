/*
 * Holds session and opening state shared with other code, plus an initializer extension that
 * prepares a ConnectionInitializer for this device family.
 */
package com.mivitro.connected.impl.zk

import com.mivitro.connected.Entities.deviceKt
import com.mivitro.connected.Utils.ResponseParser
import com.mivitro.connected.impl.ConnectionSetup
import com.mivitro.connected.impl.characteristicUuids
import com.mivitro.connected.impl.delayMillis
import com.mivitro.connected.impl.serviceUuids
import com.mivitro.connected.impl.zk.APIService.APIServiceRegistry
import com.mivitro.connected.impl.zk.APIService.OwnAPIService
import com.mivitro.logassitant.addKeywords

object ZkConfig {

    var sessionKey: String = ""
    var openingData: OpeningData = OpeningData("", "")
    var defaultOpeningId = "00000000"
    var defaultType = "00"
    var defaultVersion = "00"

    fun ConnectionSetup.ConnectionInitializer.initialize(
        host: String,
        userData: () -> List<String>,
    ) {
        // configure runs first with the host and user-data supplier; then BLE service FFE0 and
        // characteristics FFE1 and FFE2 are set.
        configure(host, userData)
        serviceUuids = mutableListOf("FFE0")
        characteristicUuids = mutableListOf("FFE1", "FFE2")
        // 0x800000805F9B34FB
        delayMillis = -9223371485494954757L
        deviceKt = (Class.forName("com.mivitro.connected.impl.zk.DeviceKt"))

        APIServiceRegistry.serviceClass = OwnAPIService::class
        // Responses are read under the "api/" prefix, with status, data and error message taken
        // from "status", "data" and "errormsg".
        ResponseParser.apiPrefix = "api/"
        ResponseParser.successKey = "status"
        ResponseParser.dataKey = "data"
        ResponseParser.messageKey = "errormsg"
        addKeywords(listOf("设备正在忙"))
    }
}
