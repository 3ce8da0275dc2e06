/*
 * Reads typed entries from string-keyed maps and parses hex strings. A missing or mistyped entry
 * gives a default instead of throwing: "", an empty list or map, or NaN.
 */
package com.mivitro.connected.Entities

@Suppress("UNCHECKED_CAST")
val Map<String, Any?>.data:String
    get() = this["data"] as? String ?: ""

@Suppress("UNCHECKED_CAST")
fun Map<String, Any?>.getVal():String = getString("val")

@Suppress("UNCHECKED_CAST")
fun Map<String, Any?>.getList(key:String) = this[key] as? List<String> ?: listOf()

@Suppress("UNCHECKED_CAST")
fun Map<String, Any?>.getMap(key:String) = this[key] as? Map<String, Any?> ?: mapOf()

@Suppress("UNCHECKED_CAST")
fun Map<String, Any?>.getFloat(key:String) = this[key] as? Float ?: Float.NaN

/**
 * A non-String entry is turned into text, so 5 gives "5" and a missing key gives "".
 */
@Suppress("UNCHECKED_CAST")
fun Map<String, Any?>.getString(key:String) = this[key] as? String ?: "${this[key] ?: ""}"

/**
 * "1F" gives 31. Text that is not hex gives 0, the same as "0".
 */
fun String.parseHexInt() = toIntOrNull(16) ?: 0

val String.hexLong
    get() = toLongOrNull(16) ?: 0L

fun main() {
}
