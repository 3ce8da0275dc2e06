package com.mivitro.connected.impl.zk

import android.content.SharedPreferences
import androidx.collection.ArrayMap
import com.mivitro.connected.CommonDependencies
import com.mivitro.connected.Entities.Device

object OpeningIdStore {

    private var cache: ArrayMap<String, String>? = null

    private fun deviceOf(dependencies: CommonDependencies): Device = dependencies.makeDevice()

    /**
     * The in-memory cache is checked first, then prefs under "<sn>_openingid". The sn comes from a
     * freshly made device on each call.
     */
    val CommonDependencies.openingId: String? get() {
        return cache?.get(deviceOf(this).sn) ?: prefsOf(this)?.getString("${deviceOf(this).sn}_openingid", null)
    }

    private fun prefsOf(dependencies: CommonDependencies): SharedPreferences? = dependencies.makePrefs()

    fun CommonDependencies.saveOpeningId(map: Map<String, Any?>? = null, str: String? = null) {
        // str wins over map. A non-string "openingid" is ignored.
        val id = str ?: map?.get("openingid") as? String ?: return
        // Only ids of exactly 8 characters are kept. Anything else is dropped silently.
        if (id.length != 8) return
        if (cache == null) cache = ArrayMap()
        cache?.put(deviceOf(this).sn, id)
        prefsOf(this)?.edit()?.putString("${deviceOf(this).sn}_openingid", id)?.apply()
    }
}
