package com.mivitro.connected.Utils

import android.content.Context
import android.content.DialogInterface

/**
 * A progress dialog with a label; isViewGo marks one that is hidden or about to close.
 */
interface ProgressHUD {
    var context: Context
    var isViewGo: Boolean
    fun show(label: String): ProgressHUD
    fun updateLabel(label: String)
    fun setOnCancel(listener: DialogInterface.OnCancelListener)
    fun dismiss()
}
