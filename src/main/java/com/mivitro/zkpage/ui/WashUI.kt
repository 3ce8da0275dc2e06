/*
 * Stores a numeric wash mode and requests the wallet when exactly one withhold exists.
 */
package com.mivitro.zkpage.ui

import com.mivitro.logassitant.logDebug

open class WashUI : PageUI() {
    override fun getScanTips(): String = "请扫描设备二维码或选择设备"

    fun washMode(mode: String) {
        logDebug("washMode = $mode")
        // A non-numeric mode makes toInt throw NumberFormatException, so the wallet request is
        // skipped.
        manager.washMode = mode.toInt()
        if (withholds.size == 1) reqWallet()
    }
}
