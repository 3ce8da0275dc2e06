/*
 * Flutter platform view that shows the splash ad held by AMPSSplashManager. When that ad is ready,
 * it is shown into a container, which can be stacked above a bottom view described by the
 * SplashBottomView argument. Otherwise the view is an empty zero-size layout, and Flutter is told
 * at once that the splash closed. dispose destroys the ad and clears the shared current bottom
 * module.
 */
package xyz.calretra.calretra_sdk.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformView
import java.io.IOException
import kotlin.jvm.Throws
import xyz.calretra.calretra_sdk.data.SplashBottomModule
import xyz.calretra.calretra_sdk.manager.AMPSEventManager
import xyz.calretra.calretra_sdk.manager.AMPSSplashManager
import xyz.calretra.amps.ad.splash.AMPSSplashAd

/**
 * 开屏广告展示的PlatformView
 */
class AMPSSplashView(
    private val context: Context,
    viewId: Int,
    messenger: BinaryMessenger,
    args: Any?
) : PlatformView {
    private val params = args as? Map<*, *>
    private val adContainer: FrameLayout = FrameLayout(context)
    /**
     * Read once when constructed; later changes in the manager do not reach this view.
     */
    private var splashAd: AMPSSplashAd? = AMPSSplashManager.getInstance().splashAd
    private var bottomView: View? = null
    private var displayView: android.view.ViewGroup

    init {
        // Only a ready ad is shown; a null ad counts as not ready.
        if (splashAd?.isReady == true) {
            val model = params?.get("SplashBottomView")?.let { obj ->
                @Suppress("UNCHECKED_CAST") SplashBottomModule.Companion.fromMap(obj as? Map<String, Any?>)
            }
            displayView = if (model != null) buildBottomLayout(model) else adContainer
            // The ad is always shown into adContainer, whether or not it sits inside the bottom
            // layout.
            splashAd?.show(adContainer)
        } else {
            displayView = FrameLayout(context).apply { layoutParams = ViewGroup.LayoutParams(0, 0) }
            // Sent right away so Flutter can move on, since there is nothing to show.
            AMPSEventManager.getInstance().sendMessageToFlutter("Splash_onAdClosed", null)
        }
    }

    private fun release() {
        adContainer.removeAllViews()
        displayView.removeAllViews()
        splashAd?.destroy()
        splashAd = null
        // Clears the module that buildBottomLayout stored.
        SplashBottomModule.Companion.setCurrent(null)
    }

    @Throws(IOException::class)
    private fun buildBottomLayout(model: SplashBottomModule): android.view.ViewGroup {
        // Stored before the height check, so it is set even when no bottom view is built.
        SplashBottomModule.Companion.setCurrent(model)

        // 校验 height
        val bottom = model.takeIf { it.height > 0.0 }

        // 找不到则不显示
        bottomView = bottom?.let { SplashBottomViewFactory.createSplashBottomLayout(context, it) }?.apply {
            this.id = View.generateViewId()
            // Height is in dp and is multiplied by density, then truncated rather than rounded:
            // 120 at density 2.75 gives 330 px.
            this.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (model.height
                        * this.context.resources.displayMetrics.density).toInt()
            ).apply {
                this.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }
        }

        // If the height was not positive or the factory returned no view, only the container is
        // returned and the ad takes the whole area.
        return bottomView?.let { bottom ->
            RelativeLayout(context).apply {
                this.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                adContainer.layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                ).apply {
                    // Makes the ad area end above the bottom view, which is why the bottom view
                    // needed a generated id.
                    this.addRule(RelativeLayout.ABOVE, bottom.id)
                }
                this.addView(adContainer)
                this.addView(bottom)
            }
        } ?: adContainer
    }

    override fun getView(): View {
        return displayView
    }

    override fun dispose() {
        release()
    }
}
