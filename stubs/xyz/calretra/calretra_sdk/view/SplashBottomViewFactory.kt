/*
 * Stand-in for the AMPS ads Flutter plugin (xyz.calretra.calretra_sdk): builds the strip under a splash ad. Its
 * layout comes with the plugin's Dart-side settings, which aren't here, so there is none to build.
 */
package xyz.calretra.calretra_sdk.view

import android.content.Context
import android.view.View
import xyz.calretra.calretra_sdk.data.SplashBottomModule

object SplashBottomViewFactory {
    fun createSplashBottomLayout(context: Context, module: SplashBottomModule): View? = null
}
