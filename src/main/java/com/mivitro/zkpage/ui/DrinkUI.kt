/*
 * Runs a dispense page that talks to "01" version devices directly over BLE and defers to PageUI
 * for others. For direct devices, open writes "AB" and waits for a reply before reporting the page
 * open. close writes "AC" and reports closed at once, and openResult prompts the user and calls
 * the page script connect.
 */
package com.mivitro.zkpage.ui

import com.mivitro.connected.Utils.BLEService
import com.mivitro.connected.impl.factory
import com.mivitro.connected.impl.zk.name
import com.mivitro.logassitant.delay
import com.mivitro.logassitant.logDebug
import com.mivitro.logassitant.runCallback

open class DrinkUI : PageUI() {
    private val bleService: BLEService by lazy { manager.diContainer.makeBLEService() }

    open val name: String
        get() = "出水"

    private val isRawBle: Boolean
        get() = device.version == "01"

    /**
     * A map is copied into device, the HUD is turned off for "01" devices, and the page opens;
     * null only hides the HUD. Either way, PageUI.setDevice then receives null, never the map.
     */
    override fun setDevice(map: Map<String, Any>?) {
        map?.apply {
            device.setValuesForKeys(this)
            manager.hudEnabled = !isRawBle
            super.open()
        } ?: let {
            manager.diContainer.makeHideHUD()
        }
        super.setDevice(null)
    }

    override fun pickDevice() = scanDevice()

    override fun open() {
        if (isRawBle) {
            manager.diContainer.setProgress("加载中...")
            // The data callback is set before the "AB" write so a reply always has a handler. That
            // reply passes the delay task to runCallback, then calls beginDrink.
            val function: (Boolean) -> Unit = delay(2.0, Runnable {
                bleService.setDataCallback(null)
                super.closeResult(true)
                manager.diContainer.makeHideHUD()
                factory.showTimedProgress("请按设备上按钮开始$name", this, 3.0)
            }).also { task ->
                bleService.setDataCallback {
                    runCallback(task)
                    beginDrink()
                }
            }
            bleService.write(device.mac, "AB")
        } else super.open()
    }

    override fun close() {
        if (isRawBle) {
            bleService.write(device.mac, "AC")
            finishDrink()
        } else super.close()
    }

    internal fun beginDrink() {
        super.openResult(true)
        manager.diContainer.makeDelayHUD("开始$name")
    }

    private fun finishDrink() {
        super.closeResult(true)
        manager.diContainer.makeDelayHUD("结束$name")
    }

    // Escapes a value for use inside a single-quoted JavaScript string.
    private fun jsQuote(value: String?): String? =
        value?.replace("\\", "\\\\")?.replace("'", "\\'")

    /**
     * Escaping keeps a quote in the name inside the script's string literal, e.g. O'Neil becomes
     * O\'Neil. For "01" devices, isOpen false does nothing.
     */
    override fun openResult(isOpen: Boolean) {
        if (isRawBle) {
            if (isOpen) {
                manager.diContainer.makeHideHUD()
                factory.showTimedProgress("请按设备上按钮开始$name", this, 3.0)
                "connect('${jsQuote(device.name)}','${jsQuote(device.mac)}')".apply {
                    logDebug(this)
                    evaluateJavaScript(this)
                }
            }
        } else super.openResult(isOpen)
    }
}
