/*
 * Mutable data holder pairing an error's title with its description text.
 */
package com.mivitro.logassitant

data class ErrorLog(var title: String, var desc: String)
