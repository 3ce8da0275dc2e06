/*
 * Declares a restartable presented maker whose companion holds one shared listener and a weak
 * activity reference.
 */
package com.mivitro.connected.Presentation

import androidx.fragment.app.FragmentActivity
import com.mivitro.connected.Command.UIPresentedMaker
import java.lang.ref.WeakReference

interface QRCodeScanMaker : UIPresentedMaker {
    companion object{
        var listener: ((QRCodeScanMaker) -> Unit)? = null
        var activityRef: WeakReference<FragmentActivity>? = null
    }

    fun restart()
}
