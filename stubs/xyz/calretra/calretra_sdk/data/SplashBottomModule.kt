/*
 * Stand-in for the AMPS ads Flutter plugin (xyz.calretra.calretra_sdk): the strip the Dart side asks to show
 * under a splash ad; only its height (dp) is read here.
 */
package xyz.calretra.calretra_sdk.data

class SplashBottomModule(val height: Double) {
    companion object {
        var current: SplashBottomModule? = null
            private set

        fun fromMap(map: Map<String, Any?>?): SplashBottomModule? {
            val height = (map?.get("height") as? Number)?.toDouble() ?: return null
            return SplashBottomModule(height)
        }

        fun setCurrent(module: SplashBottomModule?) {
            current = module
        }
    }
}
