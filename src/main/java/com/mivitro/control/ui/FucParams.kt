/*
 * Holds a command name and its path segments, as parsed by fucNameAndParams.
 */
package com.mivitro.control.ui

data class FucParams(val name: String,
                     val params: List<String>)
