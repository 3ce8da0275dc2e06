/*
 * Adapts KProgressHUD to the ProgressHUD interface so shared code can show it, change its label
 * and set its cancel handling.
 */
package com.mivitro.connected.impl

import android.content.Context
import android.content.DialogInterface
import android.view.View
import com.mivitro.connected.Utils.ProgressHUD
import com.mivitro.hud.KProgressHUD

class IProgressHUD(context: Context) : KProgressHUD(context), ProgressHUD {
    override var context = context

    override var isViewGo: Boolean = false
        set(value) {
            // true hides the view from k() with GONE and false shows it again, and a null view is
            // skipped while the flag still updates.
            k()?.visibility = if (value) View.GONE else View.VISIBLE
            field = value
        }

    override fun show(label: String): ProgressHUD {
        // The cast throws ClassCastException if the chained result is not a ProgressHUD.
        return q(false).x(label).D() as ProgressHUD
    }

    override fun updateLabel(label: String) {
        x(label)
    }

    override fun setOnCancel(listener: DialogInterface.OnCancelListener) {
        p(listener)
    }
}
