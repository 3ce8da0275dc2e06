package com.mivitro.logassitant

import android.app.Activity
import android.app.AlertDialog
import android.widget.TextView

/**
 * Debug tools placed on a page's right bar button: a button that opens the log viewer, or a choice
 * of modes. Nothing is shown unless isEnabled is true and an anchor view is given.
 */
object LogHelper {

    @JvmStatic
    fun setupLogButton(isEnabled: Boolean, anchorView: TextView?) {
        if (!isEnabled || anchorView == null) return
        logViewEnabled = true
        anchorView.text = "日志"
        anchorView.visibility(false)
        anchorView.setOnClickListener { showLog(anchorView.context as? Activity) }
    }

    @JvmStatic
    fun setupLogChoice(
        isEnabled: Boolean,
        anchorView: TextView?,
        modes: Array<String>,
        defaultIndex: Int,
        onChoice: (Int) -> Unit
    ) {
        if (!isEnabled || anchorView == null) return
        var selected = defaultIndex
        anchorView.text = modes.getOrElse(selected) { modes.first() }
        anchorView.visibility(false)
        anchorView.setOnClickListener {
            AlertDialog.Builder(anchorView.context)
                .setSingleChoiceItems(modes, selected) { dialog, which ->
                    selected = which
                    anchorView.text = modes[which]
                    onChoice(which)
                    dialog.dismiss()
                }
                .show()
        }
    }
}
