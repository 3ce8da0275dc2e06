/*
 * Maps each page type's raw integer to a device type, a URL path segment, an ad position and a
 * launch Intent. page() picks a colour and PageUI subclass, then puts the colour and the enum
 * itself into the Intent extras. The enum is Serializable so it can travel as an extra, and BillUI
 * reads it back under "pageType". fromRawValue reverses rawValue by a linear search.
 */
package com.mivitro.zkpage

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import com.mivitro.connected.impl.zk.DeviceType
import com.mivitro.zkpage.ui.BathUI
import com.mivitro.zkpage.ui.DrinkUI
import com.mivitro.zkpage.ui.DryerUI
import com.mivitro.zkpage.ui.PageUI
import com.mivitro.zkpage.ui.WashUI
import com.mivitro.zkpage.ui.WindUI
import java.io.Serializable

enum class ZKPageType(val rawValue: Int) : Serializable {
    洗澡(1),
    饮水(2),
    吹风(3),
    洗衣(4),
    干衣机(5);

    data class Page(public val color: Int,val cls: Class<out PageUI>) {
        override fun toString(): String {
            return "Page(color=$color, cls=$cls)"
        }
    }

    /**
     * Falls back to DeviceType.none when the raw value has no matching device type.
     */
    internal val deviceType: DeviceType
        get() {
            return DeviceType.fromRawValue(this.rawValue) ?: DeviceType.none
        }

    internal val path: String
        get() {
            return when (this) {
                洗澡 -> "bath"
                饮水 -> "drink"
                吹风 -> "wind"
                洗衣 -> "wash"
                干衣机 -> "dryer"
            }
        }

    /**
     * The activity is only the Intent's context; the caller starts the Intent.
     */
    internal fun page(activity: Activity): Intent {
        val page = when (this) {
            洗澡 -> Page(rgb(0.34931627f, 0.5615085f, 1.0f),BathUI::class.java)
            饮水 -> Page(rgb(0.19747558f, 0.8744844f, 0.7240074f),DrinkUI::class.java)
            吹风 -> Page(rgb(0.58623946f, 0.81844825f, 0.25583783f),WindUI::class.java)
            洗衣 -> Page(rgb(1.0f, 0.8171816f, 0.13091704f),WashUI::class.java)
            干衣机 -> Page(rgb(0.45145655f, 0.45325238f, 1.0f),DryerUI::class.java)
        }
        val intent = Intent(activity,page.cls)
        intent.putExtra("color",page.color)
        intent.putExtra("pageType",this)
        return intent
    }

    /**
     * true selects the bottom position for the finished screen; the default false selects the
     * in-use one.
     */
    internal fun pos(finished: Boolean = false):ZKAdsPos {
        if(finished){
            return when (this) {
                洗澡 -> ZKAdsPos.洗澡完成底部
                饮水 -> ZKAdsPos.饮水完成底部
                吹风 -> ZKAdsPos.吹风完成底部
                洗衣 -> ZKAdsPos.洗衣完成底部
                干衣机 -> ZKAdsPos.干衣机完成底部
            }
        }else {
            return when (this) {
                洗澡 -> ZKAdsPos.洗澡中底部
                饮水 -> ZKAdsPos.饮水中底部
                吹风 -> ZKAdsPos.吹风中底部
                洗衣 -> ZKAdsPos.洗衣中底部
                干衣机 -> ZKAdsPos.干衣机中底部
            }
        }
    }

    /**
     * Builds an opaque ARGB int from channels in 0..1; Color.rgb with float arguments needs API
     * 26, so older devices pack the bits by hand.
     */
    fun rgb(red: Float, green: Float, blue: Float): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return Color.rgb(red,green,blue)
        }else {
            // Each channel is scaled to 0..255 and rounded by adding 0.5 before truncating, e.g.
            // 1.0 gives 255 and 0.5 gives 128; -0x1000000 sets alpha to 0xFF.
            return -0x1000000 or (((red * 255.0f + 0.5f).toInt() shl 16) or ((green * 255.0f + 0.5f).toInt() shl 8) or (blue * 255.0f + 0.5f).toInt())
        }
    }

    companion object {
        /**
         * Returns null for an unknown value rather than throwing.
         */
        fun fromRawValue(value: Int): ZKPageType? {
            for (enum in entries) {
                if (enum.rawValue == value) {
                    return enum
                }
            }
            return null
        }

    }
}
