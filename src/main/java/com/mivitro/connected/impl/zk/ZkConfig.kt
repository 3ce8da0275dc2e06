package com.mivitro.connected.impl.zk

import com.mivitro.connected.Entities.setDeviceKt
import com.mivitro.connected.Utils.ResponseParser
import com.mivitro.connected.impl.ConnectionSetup
import com.mivitro.connected.impl.setCharacteristicUuids
import com.mivitro.connected.impl.setDelayMillis
import com.mivitro.connected.impl.setServiceUuids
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
        // configure runs first, before the UUIDs and parser settings are applied.
        configure(host, userData)
        setServiceUuids(listOf("FFE0"))
        setCharacteristicUuids(listOf("FFE1", "FFE2"))
        // 0x800000805F9B34FB
        setDelayMillis(-9223371485494954757L)
        // The class is looked up by name at runtime, so renaming or stripping DeviceKt throws
        // ClassNotFoundException.
        setDeviceKt(Class.forName("com.mivitro.connected.impl.zk.DeviceKt"))

        APIServiceRegistry.setServiceClass(OwnAPIService::class)
        ResponseParser.setApiPrefix("api/")
        // Responses use "status" for success, "data" for the payload and "errormsg" for error
        // text, under the "api/" path prefix.
        ResponseParser.setSuccessKey("status")
        ResponseParser.setDataKey("data")
        ResponseParser.setMessageKey("errormsg")
        listOf("设备正在忙").addKeywords()
    }
}
