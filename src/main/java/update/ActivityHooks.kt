package update

import android.app.Activity

/**
 * Gives the SDK's own screens (QR scan, device list), created outside the pages, the pages'
 * default status bar style.
 */
object ActivityHooks {
    @JvmStatic
    fun attachQrScan(activity: Activity) = StatusBarStyler.applyDefault(activity)

    @JvmStatic
    fun attachDeviceList(activity: Activity) = StatusBarStyler.applyDefault(activity)
}
