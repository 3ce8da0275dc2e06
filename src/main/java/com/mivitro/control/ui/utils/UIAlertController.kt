/*
 * Builds and shows a custom alert dialog from a title, an optional message and a list of actions.
 * Actions are collected with addAction. Then show finds an Activity, inflates the alert layout,
 * binds default and cancel actions to the confirm and cancel buttons, and displays the dialog.
 * Each button click dismisses the dialog before running the action's handler.
 */
package com.mivitro.control.ui.utils

import android.app.Activity
import android.app.AlertDialog
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.mivitro.control.ui.UIViewController
import com.mivitro.logassitant.R

class UIAlertController(var title: String?, var message: String?, var preferredStyle: Style = Style.alert) {

    enum class Style(val rawValue: Int) {

        actionSheet(0),
        alert(1);

        @Suppress("unused")
        companion object {
            fun fromRawValue(rawValue: Int) = values().firstOrNull { it.rawValue == rawValue }
        }
    }

    /**
     * show walks this list in order, so a later action of the same style replaces an earlier one's
     * text and listener on the shared button.
     */
    var actions = mutableListOf<UIAlertAction>()

    private fun handleDefaultClick(dialog: AlertDialog, action: UIAlertAction, v: View) {
        dialog.dismiss()
        action.handler?.invoke(action)
    }

    private fun handleCancelClick(dialog: AlertDialog, action: UIAlertAction, v: View) {
        dialog.dismiss()
        action.handler?.invoke(action)
    }

    fun addAction(action: UIAlertAction) {
        actions.add(action)
    }

    fun show(vc: Any) {
        // Accepts a UIViewController, using its activity, or an Activity directly. Any other type
        // gives null, and show returns without showing anything.
        val activity = (vc as? UIViewController)?.activity ?: vc as? Activity
        if (activity == null || activity.isFinishing) {
            return
        }

        val dialog = AlertDialog.Builder(activity).create()
        val view = LayoutInflater.from(activity).inflate(R.layout.control_ui_alert, null)
        view.findViewById<TextView>(R.id.tvTitle)!!.text = title
        // The message view is made visible only when there is text. With a null or empty message
        // it keeps the layout's default visibility.
        if (!message.isNullOrEmpty()) {
            view.findViewById<TextView>(R.id.tvMessage)!!.visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvMessage)!!.text = message
        }

        actions.forEach {
            when (it.style) {
                UIAlertAction.Style.default -> {
                    view.findViewById<TextView>(R.id.tvConfirm)!!.text = it.title
                    view.findViewById<TextView>(R.id.tvConfirm)!!.visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tvConfirm)!!.setOnClickListener { v ->
                        handleDefaultClick(dialog, it, v)
                    }
                }
                UIAlertAction.Style.cancel -> {
                    view.findViewById<TextView>(R.id.tvCancel)!!.text = it.title
                    view.findViewById<TextView>(R.id.tvCancel)!!.visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tvCancel)!!.setOnClickListener {v ->
                        handleCancelClick(dialog, it, v)
                    }
                }
                else -> {

                }
            }
        }

        try {
            dialog.show()
            // After show, the window is resized to three quarters of the screen width (1080 px
            // gives 810). Its background is made transparent so the inflated layout's own
            // background shows, and the dim behind it is set to 25%.
            val width = activity.resources.displayMetrics.widthPixels
            val lp = dialog.window?.attributes
            lp?.width = width * 3 / 4
            dialog.window?.setAttributes(lp)
            dialog.window?.setBackgroundDrawable(ColorDrawable(0))
            dialog.window?.setContentView(view)
            dialog.window?.setDimAmount(0.25f)
        } catch (ex: Exception) {

        }
    }
}
