/*
 * Keeps opening ids per device serial number in an in-memory map backed by shared preferences
 * under the key "<sn>_openingid". Reads try the map first and then preferences, while writes go to
 * both, so an id survives a restart even though the map starts empty.
 */
package com.mivitro.connected.impl.zk

import android.content.SharedPreferences
import androidx.collection.ArrayMap
import com.mivitro.connected.CommonDependencies
import com.mivitro.connected.Entities.Device

object OpeningIdStore {

    private var cache: ArrayMap<String, String>? = null

    private fun deviceOf(dependencies: CommonDependencies): Device = dependencies.makeDevice()

    fun getOpeningId(dependencies: CommonDependencies): String? {
        return cache?.get(deviceOf(dependencies).sn) ?: prefsOf(dependencies)?.getString("${deviceOf(dependencies).sn}_openingid", null)
    }

    private fun prefsOf(dependencies: CommonDependencies): SharedPreferences? = dependencies.makePrefs()

    fun saveOpeningId(dependencies: CommonDependencies, map: Map<String, Any?>? = null, str: String? = null) {
        // An explicit str wins over the map's "openingid" entry; with neither present, nothing is
        // saved.
        val id = str ?: map?.get("openingid") as? String ?: return
        // Only 8-character ids are stored, so "1234567" is dropped without a trace.
        if (id.length != 8) return
        if (cache == null) cache = ArrayMap()
        cache?.put(deviceOf(dependencies).sn, id)
        prefsOf(dependencies)?.edit()?.putString("${deviceOf(dependencies).sn}_openingid", id)?.apply()
    }
}
