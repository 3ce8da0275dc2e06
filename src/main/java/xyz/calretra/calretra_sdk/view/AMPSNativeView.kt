/*
 * Flutter platform view that puts the ad view registered under the adId creation argument into a
 * FrameLayout. It reports the ad's first measured size to Flutter in dp as AMPSNative_SizeUpdate.
 * The init block reads the arguments once, builds the root with the ad's layout params held in its
 * tag, and only then inserts the ad view, so the order of those steps matters. dispose only
 * detaches the children, and every channel method call answers not implemented.
 */
package xyz.calretra.calretra_sdk.view

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import xyz.calretra.calretra_sdk.manager.AMPSEventManager
import xyz.calretra.calretra_sdk.manager.AdWrapperManager
import xyz.calretra.calretra_sdk.utils.dpToPx
import xyz.calretra.calretra_sdk.utils.pxToDp
import xyz.calretra.common.v2.dev.info.ScreenUtil

/**
 * 支持Native 融屏 SDK渲染
 */
class AMPSNativeView(
    private val context: Context,
    viewId: Int,
    messenger: BinaryMessenger,
    args: Any?
) : PlatformView, MethodChannel.MethodCallHandler {

    private var rootLayout: FrameLayout
    private val adId: String?

    init {
        val params = toParamMap(args)
        adId = params["adId"] as? String
        // Must come before addAdView, which reads the child layout params from this root's tag.
        rootLayout = buildLayout(params)
        addAdView()
    }

    private fun addAdView() {
        // Without an adId the view stays an empty container.
        val adId = adId ?: return
        try {
            val adView = AdWrapperManager.getInstance().getAdView(adId)
            val layoutParams = rootLayout.tag as? FrameLayout.LayoutParams

            // Detaching from an earlier FrameLayout parent lets the same ad view move into this
            // root. A missing ad view or missing tag leaves the root empty and sends no size
            // event.
            if (adView != null && layoutParams != null) {
                (adView.parent as? FrameLayout)?.removeView(adView)
                adView.layoutParams = layoutParams
                rootLayout.addView(adView)
                observeNativeViewSize(adView)
            }
        } catch (t: Throwable) {
            // Errors are logged and swallowed, so the platform view is still returned.
            Log.e("AMPSNativeView", "Failed to add ad view for adId: $adId", t)
        }
    }

    private fun buildLayout(params: Map<*, *>): FrameLayout {
        // Width comes in dp as a Double; a value of any other type is treated as absent.
        val widthDp = params["width"] as? Double
        return FrameLayout(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            val screenWidth = ScreenUtil.getScreenWidth(this.context)

            // With no width the ad matches the parent's width and wraps its height.
            tag = if (widthDp == null) {
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { gravity = Gravity.CENTER }
            } else {
                // The dp width is truncated to Int and converted, then capped at the screen width:
                // 360 dp at density 3 gives 1080 px.
                val widthPx = widthDp.toInt().dpToPx(this.context)
                val targetWidth = widthPx.coerceAtMost(screenWidth)
                // 使用WRAP_CONTENT，让NativeView自行决定高度
                FrameLayout.LayoutParams(
                    targetWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { gravity = Gravity.CENTER }
            }
        }
    }


    private fun observeNativeViewSize(nativeView: View) {
        // The listener is not stored anywhere, so it stays registered until a layout with non-zero
        // size occurs, even after dispose.
        nativeView.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val widthPx = nativeView.width
                    val heightPx = nativeView.height
                    // Zero-sized passes are skipped, so Flutter only gets a real measured size,
                    // sent once.
                    if (widthPx > 0 && heightPx > 0) {
                        AMPSEventManager.getInstance().sendMessageToFlutter(
                            "AMPSNative_SizeUpdate",
                            mapOf(
                                "width" to widthPx.pxToDp(context),
                                "height" to heightPx.pxToDp(context),
                                "adId" to adId
                            )
                        )
                        // Removing the listener here limits the update to the first non-empty
                        // layout.
                        nativeView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                }
            }
        )
    }

    private fun toParamMap(raw: Any?): Map<*, *> {
        return raw as? Map<*, *> ?: emptyMap<Any?, Any?>()
    }

    override fun getView(): View = rootLayout

    override fun dispose() {
        // Only removes children; the ad itself is not destroyed here.
        rootLayout.removeAllViews()
    }


    // 方法调用
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            else -> result.notImplemented()
        }
    }
}
