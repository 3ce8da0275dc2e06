/*
 * Bath page that keeps in shared preferences whether the device was left open, so leaving or
 * reopening the page can prompt to close it. openResult and closeResult update isOpened and
 * persist it under "BathUI_isOpened". finish() asks before leaving while the device is open.
 * viewDidLoad() asks on start if the stored flag shows an earlier session left it open.
 */
package com.mivitro.zkpage.ui

import com.mivitro.connected.Utils.UIAlertAction
import com.mivitro.connected.Utils.showAlert
import com.mivitro.logassitant.applyPreferenceValue
import com.mivitro.logassitant.readBooleanPref

class BathUI : PageUI() {

    private var isOpened = false

    override fun closeResult(closed: Boolean) {
        super.closeResult(closed)
        // closeResult(true) clears the flag; a failed close keeps it set.
        isOpened = !closed
        prefs.applyPreferenceValue(isOpened,"BathUI_isOpened")
    }

    override fun finish() {
        if (isOpened){
            // If the chosen action has the default style, the device is closed and the page stays;
            // otherwise the page is left with the device still open.
            showAlert(this,"设备未关闭","请先关闭设备后再返回页面",arrayListOf("马上关闭","返回页面")) {
                if (it.style == UIAlertAction.Style.`default`){
                    close()
                }else {
                    super.finish()
                }
            }
        }else {
            super.finish()
        }
    }

    override fun openResult(isOpened: Boolean) {
        super.openResult(isOpened)
        this.isOpened = isOpened
        prefs.applyPreferenceValue(isOpened,"BathUI_isOpened")
    }

    override fun viewDidLoad() {
        super.viewDidLoad()
        isOpened = prefs.readBooleanPref("BathUI_isOpened")
        if (isOpened){
            // Cleared in memory while the prompt shows, so finish() won't prompt too; the stored
            // flag stays set until a close result or the second choice clears it.
            isOpened = false
            showAlert(this,"未正常关闭","上次开启设备未关闭，\n现在需要关闭设备吗？",arrayListOf("马上关闭","已经关闭")) {
                if (it.style == UIAlertAction.Style.`default`){
                    close()
                }else {
                    prefs.applyPreferenceValue(false,"BathUI_isOpened")
                }
            }
        }
    }
}
