/*
 * Gives Flutter a new AMPSSplashView for each platform view request, passing the stored messenger,
 * the view id and the creation arguments.
 */
package xyz.calretra.calretra_sdk.view

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class SplashFactory(binaryMessenger: BinaryMessenger, instance: StandardMessageCodec) :
    PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    val mBinaryMessenger: BinaryMessenger = binaryMessenger

    /**
     * Creation arguments arrive decoded by the standard message codec.
     */
    override fun create(context: Context, id: Int, args: Any?): PlatformView {
        return AMPSSplashView(context, id, mBinaryMessenger, args)
    }
}
