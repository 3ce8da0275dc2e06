/*
 * Stand-in for the AMPS ads Flutter plugin's entry (xyz.calretra.calretra_sdk): attached to the engine by
 * GeneratedPluginRegistrant, it opens the plugin's channel for AMPSEventManager and registers the factories of the
 * plugin's views that the app holds (splash and self-rendered ads).
 */
package xyz.calretra.calretra_sdk

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import xyz.calretra.calretra_sdk.manager.AMPSEventManager
import xyz.calretra.calretra_sdk.view.SplashFactory
import xyz.calretra.calretra_sdk.view.UnifiedFactory

class CalretraSdkPlugin : FlutterPlugin {
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        AMPSEventManager.getInstance().init(MethodChannel(binding.binaryMessenger, CHANNEL))
        binding.platformViewRegistry.registerViewFactory(SPLASH_VIEW, SplashFactory(binding.binaryMessenger, StandardMessageCodec.INSTANCE))
        binding.platformViewRegistry.registerViewFactory(UNIFIED_VIEW, UnifiedFactory(binding.binaryMessenger, StandardMessageCodec.INSTANCE))
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        AMPSEventManager.getInstance().init(null)
    }

    companion object {
        const val CHANNEL = "calretra_sdk"
        const val SPLASH_VIEW = "calretra_sdk/splash"
        const val UNIFIED_VIEW = "calretra_sdk/unified"
    }
}
