/*
 * Keeps at most one progress HUD per activity in a shared map, and shows, relabels or dismisses it
 * on that activity's UI thread. showMessage asks the dependencies for the current activity and
 * runs showHudOnUi on its UI thread. When called off that thread, it returns the map entry before
 * the new HUD is stored, so it may return null or the previous HUD. showResult turns a Result into
 * such a message. isViewGo marks a HUD as closing, so the next message creates a new HUD instead
 * of relabeling the old one.
 */
package com.mivitro.connected.Utils

import android.app.Activity
import android.content.Context
import android.os.Handler
import androidx.fragment.app.FragmentActivity
import com.mivitro.connected.CommonDependencies
import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Failure
import com.mivitro.connected.Entities.Result

object HudManager {

    @JvmStatic
    var huds: MutableMap<Context?, ProgressHUD?> = mutableMapOf<Context?, ProgressHUD?>()

    @JvmStatic
    fun dismissAll(activity: Activity?) {
        activity?.runOnUiThread {
            dismissAllHuds()
        }
    }

    @JvmStatic
    fun dismissDelayed(activity: Activity?, hud: ProgressHUD?, delayMills: Long = 0L) {
        activity?.runOnUiThread {
            scheduleDismiss(hud, delayMills)
        }
    }

    private fun dismissAllHuds() {
        for (hud in huds.values) {
            hud?.isViewGo = true
            // Exceptions from dismiss are swallowed, so one failing HUD neither stops the loop nor
            // skips the clear below.
            try {
                hud?.dismiss()
            } catch (e: Exception) {
            }
        }
        huds.clear()
    }

    private fun scheduleDismiss(hud: ProgressHUD?, delayMills: Long) {
        // Flagged at once rather than when the delay ends, so a message arriving during the delay
        // opens a new HUD instead of relabeling this closing one.
        hud?.isViewGo = true
        // Handler() binds to the current thread's looper, which is the UI thread here because
        // scheduleDismiss only runs inside runOnUiThread.
        Handler().postDelayed({
            dismissHud(hud)
        }, delayMills)
    }

    private fun dismissHud(hud: ProgressHUD?) {
        hud?.let {
            try {
                it.dismiss()
            } catch (e: Exception) {
            }
        }
    }

    @JvmStatic
    fun showResult(
        dependencies: CommonDependencies,
        result: Result<Any?>?,
        action: Action
    ): ProgressHUD? {
        return when (result) {
            is Failure -> showMessage(dependencies, result.desc.toString(), 1200)
            null -> null
            else -> {
                val message = result.successOrNull()?.value as? String
                showMessage(
                    dependencies, when {
                        // A success value that is not a String, or a String starting with "http",
                        // is replaced by the action's name plus a fixed suffix; any other String
                        // is shown as is, and all results close after 1200 ms.
                        message == null || message.startsWith("http") -> "${action.name}成功"
                        else -> message
                    }, 1200
                )
            }
        }
    }

    @JvmStatic
    fun showMessage(
        dependencies: CommonDependencies,
        message: String?,
        delayMills: Long = 0L
    ): ProgressHUD? {
        // Nothing is shown and any current HUD stays as it is.
        if (message == null || message.isEmpty()) {
            return null
        }
        val currentActivity = dependencies.makeActivity()
        currentActivity?.runOnUiThread {
            showHudOnUi(currentActivity, message, dependencies, delayMills)
        }
        return huds[currentActivity]
    }

    private fun showHudOnUi(
        currentActivity: FragmentActivity?,
        message: String,
        dependencies: CommonDependencies,
        delayMills: Long
    ) {
        var hud = huds[currentActivity]
        // Two spaces are padded on each side of the label.
        val formattedMessage = "  $message  "

        if (hud == null || hud.isViewGo) {
            hud?.dismiss()
            hud = dependencies.makeProgressHUD().show(formattedMessage)
            huds[currentActivity] = hud
        } else {
            hud.updateLabel(formattedMessage)
        }

        // With the default delay of 0 the HUD stays up until dismissAll or a later delayed
        // dismiss.
        if (delayMills > 0) {
            dismissDelayed(currentActivity, hud, delayMills)
        }
    }
}
