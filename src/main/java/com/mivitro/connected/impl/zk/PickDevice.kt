/*
 * Keeps one shared Device instance whose identity comes from the UserDevInfo stored by setup;
 * without it, loadDevice, selectDevice and syncToWebView return at once. loadDevice fills the
 * instance from room machine fields, from a bound BLE device, or from a pick that selectDevice
 * saved in shared preferences. selectDevice then opens the page class that fits the device kind,
 * and syncToWebView passes the instance's address to a page script.
 */
package com.mivitro.connected.impl.zk

import android.app.Activity
import android.content.Context
import android.webkit.WebView
import com.mivitro.connected.Entities.Device
import com.mivitro.logassitant.DebugLog
import com.mivitro.logassitant.applyPreferenceValue
import com.mivitro.logassitant.logDebug
import com.mivitro.logassitant.mapToJson
import com.mivitro.logassitant.parseJsonObject

class PickDevice : Device() {
    companion object {
        var currentInfo: UserDevInfo? = null
        private val instance = PickDevice()
        val device: PickDevice get() = instance

        @JvmStatic fun prepare() {}

        @JvmStatic fun release() {}

        @JvmStatic fun onExit() {}

        @JvmStatic fun loadDevice(context: Context) {
            val info = currentInfo ?: return
            // User type 5 is the pick flow; every other type, and a type-5 user with no parsable
            // saved pick, falls through to the room fields below.
            if (info.userType == 5) {
                val macName = info.macName
                // Without a usable BLE name, such as macName "NB01", the device comes from the
                // JSON saved under infoKey plus the user id.
                if (info.isNoRawBLE || macName.isEmpty() || PickNavigator.isCellular(macName)) {
                    val sp = context.getSharedPreferences(PickNavigator.prefsName, Context.MODE_PRIVATE)
                    parseJsonObject(sp.getString(PickNavigator.infoKey + info.userID, null))?.let {
                        instance.setValuesForKeys(it)
                        DebugLog.logInfo("读取设备 本地 ${device.mac} ${device.rawName}")
                        return
                    }
                } else {
                    // A raw BLE binding has no serial or NB id, so those are blanked and type and
                    // version are fixed to "01" and "00".
                    instance.mac = info.bluetoothMessage
                    instance.rawName = macName
                    instance.sn = ""
                    instance.nbid = ""
                    instance.type = "01"
                    instance.version = "00"
                    DebugLog.logInfo("读取设备 绑定 ${device.mac} ${device.rawName}")
                    return
                }
            }

            instance.rawName = info.addressMacName
            instance.mac = info.machineMac
            instance.sn = info.machineSN
            instance.nbid = info.nbId
            instance.type = info.deviceType
            instance.version = info.deviceVersion
            DebugLog.logInfo("读取设备 房间 ${device.mac} ${device.rawName} ${info.userType}")
        }

        @JvmStatic fun syncToWebView(webView: WebView) {
            val info = currentInfo ?: return
            if (info.userType != 5) return
            val newMac = info.bluetoothMessage
            // Nothing to do when the instance already has the bound address.
            if (device.mac == newMac) return
            // 重新绑定
            logDebug("重新绑定 新=${device.mac} 旧=$newMac")
            val js = "javascript:connected('${jsQuote(device.mac)}','${jsQuote(device.rawName)}')"
            logDebug(js)
            webView.evaluateJavascript(js, null)
        }

        // Escapes a value for use inside a single-quoted JavaScript string literal.
        private fun jsQuote(value: Any?): String = value.toString()
            .replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")

        @JvmStatic fun selectDevice(info: Map<String, Any?>, vc: Activity) {
            val userInfo = currentInfo ?: return
            if (userInfo.userType != 5) return
            val update = info.toMutableMap()
            // Moves "name" to "rawName" for setValuesForKeys; the map must hold a non-null "name",
            // or the cast throws.
            update["rawName"] = update["name"] as Any
            update.remove("name")
            instance.setValuesForKeys(update)
            val sp = vc.getSharedPreferences(PickNavigator.prefsName, Context.MODE_PRIVATE)
            // Stored as JSON under the same key loadDevice reads, so the pick survives restarts.
            sp.applyPreferenceValue(update.mapToJson(), PickNavigator.infoKey + userInfo.userID)
            val currentControllerType = getPageClass()
            val thisType = vc.javaClass
            logDebug("选取设备 ${device.mac} ${device.rawName}")
            logDebug("判断页面 $thisType $currentControllerType")
            // Stays put when no page class is known or the caller already is that page; navigating
            // finishes the caller.
            if (currentControllerType == null || thisType == currentControllerType) return
            PickNavigator.navigate(vc, currentControllerType, userInfo.shower.url)
        }

        @JvmStatic fun setup(userDevInfo: UserDevInfo) {
            currentInfo = userDevInfo
        }

        private val shower: Shower? by lazy { currentInfo?.shower }

        /**
         * Picks the 4G/NB page when rawName starts with "NB" or "4G", so "4G-A1" gives nb4g and
         * anything else the BLE page; null before setup.
         */
        fun getPageClass():Class<*>? = currentInfo?.let { if (PickNavigator.isCellular(device.rawName)) it.shower.nb4g else it.shower.ble }

    }
    private val shower: Shower? get() = Companion.shower
}
