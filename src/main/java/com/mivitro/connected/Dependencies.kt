package com.mivitro.connected

import android.content.SharedPreferences
import androidx.fragment.app.FragmentActivity
import com.mivitro.connected.Entities.Device
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Utils.BLEService
import com.mivitro.connected.Utils.Networking
import com.mivitro.connected.Utils.ProgressHUD

/**
 * What the creator of a manager hands in: the screen it works on and the device it works with.
 */
interface ConnectionDependencies {
    fun makeActivity(): FragmentActivity?

    fun makeDevice(): Device
}

/**
 * The page that owns the manager; it supplies the trade number an opening is paid with.
 */
interface DependenciesDelegate {
    fun getTradeNo(completion: (Result<Any>) -> Unit)
}

/**
 * Everything the services (networking, BLE, HUD) take from the container.
 */
interface CommonDependencies {
    fun makeActivity(): FragmentActivity?
    fun makeDevice(): Device
    fun makeUserId(): String
    fun makeStudentId(): String
    fun makeCardId(): String
    fun makePrefs(): SharedPreferences?
    fun makeHost(): String
    fun makeHttps(flag: String): String
    fun makeNetworking(): Networking
    fun makeBLEService(): BLEService
    fun makeProgressHUD(): ProgressHUD
    fun makeShowHUD(message: String?)
    fun makeDelayHUD(message: String?)
    fun makeHideHUD()
    fun setProgress(message: String)
    fun showError(message: String)
    fun showError(result: Result<Any>?)
    fun makeAlert(title: String, message: String?)
}
