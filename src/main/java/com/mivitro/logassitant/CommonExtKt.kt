/*
 * Extension helpers for Android apps. They store typed values in SharedPreferences, with int
 * arrays saved as JSON text, and turn JSON text into plain Kotlin maps and lists. Other helpers
 * format dates, do date arithmetic, parse strings and URIs, fill fields by reflection, and handle
 * views, the clipboard and installed packages. The only shared state is defaultDateFormat, whose
 * pattern Date.formatDate overwrites on every call. parseJsonObject and parseJsonArray call each
 * other to convert nested JSON. Many helpers catch exceptions and return null, "" or false instead
 * of throwing.
 */
package com.mivitro.logassitant

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.webkit.CookieManager
import android.widget.Toast

import java.net.URLDecoder
import java.net.URLEncoder
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

import kotlin.math.pow
import kotlin.math.roundToLong

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONStringer

/**
 * Date.formatDate changes this formatter's pattern on every call, so anyone reading it later sees
 * the last pattern used.
 */
val defaultDateFormat = SimpleDateFormat()

/**
 * Goes through applyPreferenceValue, so each call opens, fills and applies its own editor.
 */
fun SharedPreferences.savePreference(any: Any?, forKey: String) {
    applyPreferenceValue(any, forKey)
}

/**
 * Writes into an existing editor without applying it, so the caller must apply it afterwards, for
 * example with applyEditor. An IntArray is stored as JSON text, so intArrayOf(1, 2) becomes
 * "[1,2]". A null value or an unlisted type such as Double writes nothing.
 */
fun SharedPreferences.Editor.putValueToEditor(any: Any?, forKey: String) {
    when (any) {
        is Int -> putInt(forKey, any)
        is String -> putString(forKey, any)
        is IntArray -> {
            val j = JSONStringer().array()
            any.forEach { j.value(it) }
            putString(forKey, j.endArray().toString())
        }
        is Float -> putFloat(forKey, any)
        is Long -> putLong(forKey, any)
        is Boolean -> putBoolean(forKey, any)
    }
}

/**
 * Returns null when the key is absent.
 */
fun SharedPreferences.readStringPref(forKey: String): String? {
    return getString(forKey, null)
}

fun SharedPreferences.ensurePreferences() {
}

fun SharedPreferences.readBooleanPref(forKey: String): Boolean {
    return getBoolean(forKey, false)
}

fun SharedPreferences.readLongPref(forKey: String): Long {
    return getLong(forKey, 0)
}

/**
 * Each branch opens a new editor and applies it asynchronously. A null value or an unsupported
 * type writes nothing.
 */
fun SharedPreferences.applyPreferenceValue(any: Any?, forKey: String) {
    when (any) {
        is Int -> edit().putInt(forKey, any).apply()
        is String -> edit().putString(forKey, any).apply()
        is IntArray -> {
            val j = JSONStringer().array()
            any.forEach { j.value(it) }
            edit().putString(forKey, j.endArray().toString()).apply()
        }
        is Float -> edit().putFloat(forKey, any).apply()
        is Long -> edit().putLong(forKey, any).apply()
        is Boolean -> edit().putBoolean(forKey, any).apply()
    }
}

fun SharedPreferences.Editor.applyEditor() {
    apply()
}

/**
 * Throws if the app's own package cannot be found.
 */
@Throws(PackageManager.NameNotFoundException::class)
fun Context.getVersionName(): String? {
    return packageManager.getPackageInfo(packageName, 0).versionName
}

@Throws(PackageManager.NameNotFoundException::class)
fun Context.getVersionCode(): Int {
    return packageManager.getPackageInfo(packageName, 0).versionCode
}

fun String.isPhoneNumber(): Boolean {
    // Matches exactly 11 digits starting with 1, so "13812345678" passes and "+8613812345678"
    // fails.
    return Pattern.compile("^1[0-9]{10}$").matcher(this).matches()
}

fun Map<String, Any?>.mapToJson(): String {
    return JSONObject(this).toString()
}

fun List<*>.listToJson(): String {
    return JSONArray(this).toString()
}

/**
 * Gives an empty map when the text is not a JSON object or fails to parse.
 */
fun String.parseJsonToMap(): Map<String, Any?> {
    return parseJsonObject(this) ?: emptyMap()
}

/**
 * Returns null for empty input, for text not starting with '[' after trimming, and for malformed
 * JSON. Nested objects become maps and nested arrays become lists.
 */
fun parseJsonArray(json: String?): List<Any?>? {
    if (TextUtils.isEmpty(json) == true) {
        return null
    }
    val text = json?.trim()?.toString() ?: ""
    return try {
        // This return leaves the whole function, not just the try expression.
        if (text.firstOrNull() != '[') {
            return null
        }
        val list = mutableListOf<Any?>()
        val array = JSONArray(text)
        for (i in 0 until array.length()) {
            val item = array.get(i)
            when (item) {
                is JSONObject -> list += parseJsonObject(item.toString().trim()) ?: emptyMap<String, Any?>()
                is JSONArray -> list.add(parseJsonArray(item.toString().trim()) ?: listOf<Any?>())
                else -> list += item
            }
        }
        list
    } catch (e: JSONException) {
        null
    }
}

fun parseJsonObject(json: String?): MutableMap<String, Any?>? {
    if (TextUtils.isEmpty(json) == true) {
        return null
    }
    val text = json?.trim()?.toString() ?: ""
    return try {
        if (text.firstOrNull() != '{') {
            return null
        }
        val map = mutableMapOf<String, Any?>()
        val obj = JSONObject(text)
        for (key in obj.keys()) {
            val value = obj.get(key)
            when (value) {
                is JSONObject -> map[key] = parseJsonObject(value.toString().trim()) ?: emptyMap<String, Any?>()
                is JSONArray -> map[key] = parseJsonArray(value.toString().trim()) ?: listOf<Any?>()
                // {"a":null} becomes a map with "a" set to "".
                JSONObject.NULL -> map[key] = ""
                else -> map[key] = value
            }
        }
        map
    } catch (e: JSONException) {
        null
    }
}

/**
 * Turns on cookie acceptance for the whole CookieManager, sets one name=value cookie for the host
 * URL, then flushes cookies to storage.
 */
fun CookieManager.addCookie(key: String, value: String, host: String) {
    setAcceptCookie(true)
    setCookie(host, "$key=$value")
    flush()
}

/**
 * Returns the value stored for [key] and removes the entry.
 */
fun <T : Any?> SparseArray<T>.takeSparseValue(key: Int): T? {
    // Returns null for an absent key; remove then does nothing.
    val value = get(key)
    remove(key)
    return value
}

fun Float.roundFloat(precision: Int = 2): Float {
    val p = 10.0.pow(precision.toDouble()).toFloat()
    // 3.14159f with precision 2 gives 314 / 100f = 3.14f. The result is still a Float, so it may
    // not be an exact decimal.
    return (this * p).roundToLong() / p
}

fun Date.formatDate(format: String): String {
    // applyPattern throws on an invalid pattern, before anything is formatted.
    defaultDateFormat.applyPattern(format)
    return defaultDateFormat.formatDate(this)
}

fun DateFormat.formatDate(from: Date): String {
    return format(from)
}

fun DateFormat.parseDate(from: String): Date? {
    return try {
        // Unparseable text gives null instead of a ParseException.
        parse(from)
    } catch (e: Exception) {
        null
    }
}

fun Date.addSeconds(seconds: Int): Date? {
    return try {
        // Uses the default time zone; negative seconds move the date backwards.
        val calendar = Calendar.getInstance()
        calendar.time = this
        calendar.add(Calendar.SECOND, seconds)
        calendar.time
    } catch (e: Exception) {
        logDebug("e=$e")
        null
    }
}

fun String.substringSafe(start: Int, length: Int): String {
    return try {
        // "abcdef".substringSafe(1, 3) gives "bcd"; a range outside the string gives "".
        substring(start, start + length)
    } catch (e: Exception) {
        // Reached for a negative start or an end past the string's length.
        logDebug(e)
        ""
    }
}

fun Uri.uriString(): String {
    return toString()
}

fun String.urlEncode(): String {
    // Uses form encoding, so a space becomes '+'.
    return URLEncoder.encode(this, "utf8")
}

fun String.urlDecode(): String {
    return URLDecoder.decode(this, "utf8")
}

/**
 * Inserts ':' between every byte of a 12-character MAC address; other strings are returned unchanged.
 */
fun String.formatMacAddress(): String {
    if (length == 12) {
        val formatMac = StringBuffer(this)
        // For "aabbccddeeff", i runs from 0 to 4 and inserts at offsets 2, 5, 8, 11 and 14, which
        // counts the colons already added, giving "aa:bb:cc:dd:ee:ff".
        for (i in 0 until length / 2 - 1) {
            formatMac.insert(i * 3 + 2, ":")
        }
        return formatMac.toString()
    }
    return this
}

/**
 * Decodes a hex string into UTF-8 text; returns "" for an odd length.
 */
fun String.hexToString(): String {
    if (length % 2 != 0) return ""
    // A non-hex pair throws NumberFormatException; "ff" parses to 255, which toByte wraps to -1.
    return chunked(2).map { it.toInt(16).toByte() }.toByteArray().toString(charset = Charsets.UTF_8)
}

/**
 * Looks up fields declared on the runtime class itself, not on superclasses. A missing field or a
 * type mismatch is logged, and the remaining entries are still applied.
 */
fun Any.setFieldsFromMap(keyedValues: Map<String, Any?>) {
    for ((k, v) in keyedValues) {
        try {
            val field = javaClass.getDeclaredField(k)
            field.isAccessible = true
            // Int::class.java is the primitive int, so a boxed Integer field receives the String
            // unconverted.
            if (field.type == Int::class.java && v is String) {
                field.set(this, v.toInt())
            } else {
                field.set(this, v)
            }
        } catch (e: Exception) {
            logDebug("e=$e v=$v")
        }
    }
}

fun Activity.runOnUiThreadSafe(f: (Activity) -> Unit) {
    // Runs at once when already on the UI thread; otherwise the call is posted to it.
    runOnUiThread { f(this) }
}

fun String.toLowerRoot(): String {
    return lowercase(Locale.ROOT)
}

fun Context.copyToClipboard(text: String) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // Replaces the primary clip, then shows a short confirmation toast.
    clipboard.setPrimaryClip(ClipData.newPlainText("Label", text))
    Toast.makeText(this, "已复制", Toast.LENGTH_SHORT).show()
}

fun String.hasPrefix(prefix: String): Boolean {
    return startsWith(prefix)
}

fun String.hasSuffix(suffix: String): Boolean {
    return endsWith(suffix)
}

/**
 * Gives "" when the URI has no path segments.
 */
val Uri.pathLast: String
    get() = lastPathSegment ?: ""

/**
 * "a/b/file.png?x=1" gives "file.png".
 */
fun String.stripQueryFromLastSegment(): String =
    split("/").lastOrNull()?.split("?")?.firstOrNull() ?: ""

val Uri.paths: List<String>
    get() = pathSegments

fun String.parseParams(): Map<String, Any>? {
    val uri = Uri.parse(trim())
    val names = uri.queryParameterNames ?: return null
    val params = mutableMapOf<String, Any>()
    for (name in names) {
        params[name] = uri.getQueryParameter(name) ?: ""
    }
    return params
}

fun Context.isPackageInstalled(packageName: String): Boolean {
    return try {
        // GET_UNINSTALLED_PACKAGES also finds packages that were uninstalled but whose data was
        // kept.
        packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

fun View.visibility(gone: Boolean) {
    visibility = if (gone) View.GONE else View.VISIBLE
}

/**
 * An INVISIBLE view also counts as gone here.
 */
val View.isGone: Boolean
    get() = visibility != View.VISIBLE
