package com.mivitro.zkpage.ui

import com.mivitro.connected.Utils.BLEService
import com.mivitro.connected.impl.Tips
import com.mivitro.connected.impl.zk.getName
import com.mivitro.logassitant.delay
import com.mivitro.logassitant.logDebug
import com.mivitro.logassitant.runCallback

open class DrinkUI : PageUI() {
    private val bleService: BLEService by lazy { manager.r().makeBLEService() }

    open val name: String
        get() = "出水"

    /**
     * Firmware version "01" is driven by direct BLE commands; every other version uses the PageUI
     * flow.
     */
    private val isRawBle: Boolean
        get() = device.version == "01"

    override fun setDevice(map: Map<String, Any?>?) {
        map?.apply {
            device.setValuesForKeys(this)
            manager.L(!isRawBle)
            super.open()
        } ?: let {
            manager.r().makeHideHUD()
        }
        // Runs for both a null and a non-null map, after any values are applied.
        super.setDevice(null)
    }

    override fun pickDevice() = scanDevice()

    override fun open() {
        if (isRawBle) {
            manager.r().setProgress("加载中...")
            // If no reply arrives before the 2.0 delay fires, the handler is cleared and the page
            // reports closed.
            val function: (Boolean) -> Unit = delay(2.0, Runnable {
                bleService.z(null)
                super.closeResult(true)
                manager.r().makeHideHUD()
                Tips.showTimedProgress("请按设备上按钮开始$name", this, 3.0)
            }).also { task ->
                bleService.z {
                    runCallback(task)
                    beginDrink()
                }
            }
            bleService.u(device.mac, "AB")
        } else super.open()
    }

    override fun close() {
        if (isRawBle) {
            bleService.u(device.mac, "AC")
            finishDrink()
        } else super.close()
    }

    internal fun beginDrink() {
        super.openResult(true)
        manager.r().makeDelayHUD("开始$name")
    }

    private fun finishDrink() {
        super.closeResult(true)
        manager.r().makeDelayHUD("结束$name")
    }

    // Escapes a value for use inside a single-quoted JavaScript string.
    private fun jsQuote(value: String?): String? =
        value?.replace("\\", "\\\\")?.replace("'", "\\'")

    override fun openResult(isOpen: Boolean) {
        if (isRawBle) {
            if (isOpen) {
                manager.r().makeHideHUD()
                Tips.showTimedProgress("请按设备上按钮开始$name", this, 3.0)
                "connect('${jsQuote(device.getName())}','${jsQuote(device.mac)}')".apply {
                    logDebug(this)
                    evaluateJavaScript(this)
                }
            }
        } else super.openResult(isOpen)
    }
}
