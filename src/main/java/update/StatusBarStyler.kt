package update

import android.app.Activity
import android.view.View

/**
 * Light content means light (white) status bar icons for a dark bar; the default is dark icons.
 */
object StatusBarStyler {
    @JvmStatic
    fun applyLightContent(activity: Activity?) {
        val decor = activity?.window?.decorView ?: return
        decor.systemUiVisibility = decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }

    @JvmStatic
    fun applyDefault(activity: Activity?) {
        val decor = activity?.window?.decorView ?: return
        decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}
