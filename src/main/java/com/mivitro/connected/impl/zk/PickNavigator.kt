/*
 * Tells device kinds apart by raw name and starts a device page that replaces the caller; it also
 * holds the preference file name and key prefix for saved picks.
 */
package com.mivitro.connected.impl.zk

import android.app.Activity
import android.content.Intent
import com.mivitro.logassitant.hasPrefix

object PickNavigator {

    fun isWater(name: String) = name == "SOLLATOR-Water"
    fun isCellular(name: String) = name.hasPrefix("NB") || name.hasPrefix("4G")

    fun navigate(activity: Activity, cls: Class<*>, url: String?) {
        launch(activity, cls, url)
    }

    private fun launch(activity: Activity, cls: Class<*>, url: String?) {
        activity.startActivity(Intent(activity, cls).apply {
            // The url travels in the intent action, with isPickDevice set to true.
            action = url
            putExtra("isPickDevice", true)
        })
        activity.finish()
    }

    const val prefsName = "LocalPickDataKey"
    const val infoKey = "LocalPickInfoKey"

}
