package com.mivitro.connected

import android.app.Activity
import com.mivitro.connected.Utils.BLEService
import com.mivitro.connected.Utils.Networking
import com.mivitro.connected.Utils.ProgressHUD
import kotlin.reflect.KClass

/**
 * The implementations and settings the SDK is set up with (ConnectionSetup.init); the container
 * builds its services from them.
 */
object ServiceRegistry {
    var networkingClass: KClass<out Networking>? = null
        private set
    var bleServiceClass: KClass<out BLEService>? = null
        private set
    var progressHudClass: KClass<out ProgressHUD>? = null
        private set
    var scannerClass: KClass<out Activity>? = null
        private set

    /**
     * userId, studentId and cardId, in this order.
     */
    var userData: () -> List<Any> = { emptyList() }
        private set

    /**
     * The backend's base address; a "%s" in it takes the device flag.
     */
    var host: String = ""
        private set

    fun setNetworkingClass(cls: KClass<out Networking>) {
        networkingClass = cls
    }

    fun setBleServiceClass(cls: KClass<out BLEService>) {
        bleServiceClass = cls
    }

    fun setProgressHudClass(cls: KClass<out ProgressHUD>) {
        progressHudClass = cls
    }

    fun setScannerClass(cls: KClass<out Activity>) {
        scannerClass = cls
    }

    fun setUserData(data: () -> List<Any>) {
        userData = data
    }

    fun setHost(value: String) {
        host = value
    }
}

object ServerConfig {
    fun url() = ServiceRegistry.host
}
