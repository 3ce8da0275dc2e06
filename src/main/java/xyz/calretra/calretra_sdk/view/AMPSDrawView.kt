/*
 * Flutter platform view that hosts an ad view, looked up by the adId creation argument, inside a
 * FrameLayout. During construction it reads the arguments and builds the root with the child's
 * layout params kept in the root's tag. It then moves the ad view into the root and waits for the
 * ad's first non-empty layout to report its size in dp as Draw_SizeUpdate. dispose removes a
 * still-pending listener and detaches the ad view, and channel method calls are not handled.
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
 * 支持Draw
 */
class AMPSDrawView(
    private val context: Context,
    viewId: Int,
    messenger: BinaryMessenger,
    args: Any?
) : PlatformView, MethodChannel.MethodCallHandler {

    private val adId: String? = toParamMap(args)["adId"] as? String
    private var rootLayout: FrameLayout = buildLayout(toParamMap(args))
    private var sizeListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var observedView: View? = null


    /**
     * Relies on adId and rootLayout, which the field initializers above set first because they run
     * in declaration order.
     */
    init {
        addAdView()
    }


    /**
     * 添加广告
     */
    private fun addAdView() {
        // Without an adId nothing is added and the root stays empty.
        val adId = adId ?: return
        try {
            val adView = AdWrapperManager.getInstance().getAdView(adId)
            // buildLayout computed these child layout params in advance and stored them in the
            // root's tag.
            val layoutParams = rootLayout.tag as? FrameLayout.LayoutParams

            // The ad view is first removed from any earlier FrameLayout parent, because a View
            // that still has a parent cannot be added again. A missing ad leaves the root empty
            // and sends no size event.
            if (adView != null && layoutParams != null) {
                (adView.parent as? FrameLayout)?.removeView(adView)
                adView.layoutParams = layoutParams
                rootLayout.addView(adView)
                observeNativeViewSize(adView)
            }
        } catch (t: Throwable) {
            // Errors are only logged, so creating the platform view still succeeds.
            Log.e("AMPSNativeView", "Failed to add ad view for adId: $adId", t)
        }
    }


    /**
     * 构建布局
     */
    private fun buildLayout(params: Map<*, *>): FrameLayout {
        // Flutter sends the width in dp as a Double; a missing value or one of another type counts
        // as no width.
        val widthDp = params["width"] as? Double
        return FrameLayout(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            val screenWidth = ScreenUtil.getScreenWidth(this.context)
            // With no width the ad fills the parent's width. Otherwise the dp width is converted
            // and capped at the screen width: 400 dp at density 3 is 1200 px, limited to 1080 on a
            // 1080 px screen.
            tag = if (widthDp == null) {
                // -1 and -2 are the values of MATCH_PARENT and WRAP_CONTENT.
                FrameLayout.LayoutParams(-1, -2).apply {
                    gravity = Gravity.CENTER
                }
            } else {
                FrameLayout.LayoutParams(
                    widthDp.toInt().dpToPx(this.context).coerceAtMost(screenWidth),
                    // 使用WRAP_CONTENT，让广告View自行决定高度
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.CENTER
                }
            }
        }
    }


    /**
     * 监听大小变化
     */
    private fun observeNativeViewSize(view: View) {
        val listener =
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val widthPx = view.width
                    val heightPx = view.height
                    // Layout passes where either side is still zero are skipped, so the report
                    // carries a measured size.
                    if (widthPx > 0 && heightPx > 0) {
                        AMPSEventManager.getInstance().sendMessageToFlutter(
                            "Draw_SizeUpdate",
                            mapOf(
                                "width" to widthPx.pxToDp(context),
                                "height" to heightPx.pxToDp(context),
                                "adId" to adId
                            )
                        )
                        // The listener removes itself after the first report, so later size
                        // changes are not sent.
                        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                }
            }
        // Both are kept so dispose can unregister the listener if the view is torn down before any
        // size was reported.
        sizeListener = listener
        observedView = view
        view.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }


    /**
     * 将传入的参数转为Map
     */
    private fun toParamMap(raw: Any?): Map<*, *> {
        return raw as? Map<*, *> ?: emptyMap<Any?, Any?>()
    }

    override fun dispose() {
        sizeListener?.let { observedView?.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
        sizeListener = null
        observedView = null
        // Detaches the ad view from this root.
        rootLayout.removeAllViews()
    }

    override fun getView(): View {
        return rootLayout
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        result.notImplemented()
    }
}
