/*
 * Exposes the shared user and a default-preferences accessor for any Application.
 */
package com.mivitro.zkpage

import android.app.Application
import android.preference.PreferenceManager

val user = User.shared

fun Application.getPrefs() = PreferenceManager.getDefaultSharedPreferences(this)
