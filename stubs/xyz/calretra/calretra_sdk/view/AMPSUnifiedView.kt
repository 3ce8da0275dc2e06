/*
 * Stand-in for the AMPS ads Flutter plugin (xyz.calretra.calretra_sdk): the self-rendered native ad view. The ad
 * SDK stand-in serves no ad, so it shows an empty frame.
 */
package xyz.calretra.calretra_sdk.view

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformView

class AMPSUnifiedView(context: Context, viewId: Int, messenger: BinaryMessenger, args: Any?) : PlatformView {
    private val root = FrameLayout(context)

    override fun getView(): View = root

    override fun dispose() {
        root.removeAllViews()
    }
}
