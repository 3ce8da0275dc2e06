/*
 * Keeps one access token and its expiry, in epoch seconds, in module-level variables shared by
 * every caller, and issues signed HTTP requests through xUtils. fetchAccessToken returns the held
 * token while it is valid, otherwise signs a form and requests a new one, and parseAndStoreToken
 * updates memory and preferences together from the reply. request2 turns a GET map into query
 * parameters or other input into a JSON POST body, signs the X-Sign header over that content, and
 * reports the outcome to the CancelableCallback when xUtils finishes.
 */
package com.mivitro.http

import android.content.SharedPreferences
import com.mivitro.logassitant.logDebug
import com.mivitro.logassitant.logWarn
import java.net.Proxy
import java.security.SecureRandom
import org.json.JSONArray
import org.json.JSONObject
import org.xutils.common.Callback
import org.xutils.common.util.LogUtil
import org.xutils.common.util.MD5
import org.xutils.http.HttpMethod
import org.xutils.http.RequestParams

private var accessToken = ""
private var expireTime : Long = 0
const val ACCESS_TOKEN_KEY = "accessToken"
const val EXPIRE_TIME_KEY = "expireTime"

fun getAccessToken(): String {
    return accessToken
}

/**
 * Null when no certificate is available, and that null is kept by the lazy delegate.
 */
val tokenHttp: SecureHttpClient? by lazy { SecureHttpClient.certificate?.let { SecureHttpClient(it) } }

// Returns the cached token, requesting a new one when it has expired
fun SecureHttpClient.fetchAccessToken(pref: SharedPreferences?, onComplete: ((accessToken: String) -> Unit)? = null) : String {
    // Preferences are read only while the in-memory token is empty, so once a token is held,
    // memory takes priority.
    if (accessToken == "") {
        accessToken = pref?.getString(ACCESS_TOKEN_KEY, "") ?: ""
        expireTime = pref?.getLong(EXPIRE_TIME_KEY, 0) ?: 0
    }
    val now = System.currentTimeMillis() / 1000
    if(now <= expireTime && accessToken != ""){
        onComplete?.invoke(accessToken)
    }
    else {
        val timestamp = "$now"
        // nextInt(9000) gives 0..8999, so the nonce is always four digits, 1000..9999.
        val nonce = "${SecureRandom().nextInt(9000) + 1000}"
        // For now 100 and nonce 4321 this hashes "1004321" followed by the shared secret and the
        // app key.
        val sign = "$now$nonce${SecureHttpClient.shareSecret}${SecureHttpClient.appKey}".md5()
        val form = mapOf(
                "appid" to SecureHttpClient.appKey,
                "timestamp" to timestamp,
                "nonce" to nonce,
                "signature" to sign
        )
        // With a callback the token is replaced later, so the value returned at the end is the one
        // held before the request; the new token arrives through onComplete.
        if (onComplete != null) {
            logWarn("请求接口 $baseUrl")
            logWarn("请求参数 $form")

            getForm(
                    form,
                    object : CancelableCallback() {
                        override fun onResult(success: Boolean, message: String?) {
                            logWarn("请求结果 $message")
                            // The token is only replaced for a JSON reply with status true and a
                            // nonempty token, so after an error onComplete receives the token
                            // already held.
                            saveToken(pref, message)
                            onComplete(getAccessToken())
                        }
                    }
            )
        } else {
            val data = getSyncForm(form, String::class.java)
            saveToken(pref, data)
        }
    }
    return accessToken
}

fun SecureHttpClient.parseAndStoreToken(pref: SharedPreferences?, data: String?) {
    var tokenStr = ""
    var expiresIn: Long = 10800

    val jsonObj = try { JSONObject(data) } catch(e: Exception) { JSONObject() }
    val status = try { jsonObj.getBoolean("status") } catch (e: Exception) { false }

    // The nested data object is tried first; if any part is missing, even expiresIn alone, the
    // top-level lowercase accesstoken is used with the 10800-second default.
    try {
        val result = jsonObj.getJSONObject("data")
        tokenStr = result.getString("accessToken")
        expiresIn = result.getLong("expiresIn")
    } catch (e: Exception) {
        logDebug("e=$e")
        tokenStr = try {
            jsonObj.getString("accesstoken")
        } catch (e: Exception) {
            ""
        }
    }

    if (status && tokenStr.length > 0) {
        accessToken = tokenStr
        expireTime = System.currentTimeMillis() / 1000 + expiresIn
        pref?.edit()?.apply{
            putString(ACCESS_TOKEN_KEY, accessToken)
            putLong(EXPIRE_TIME_KEY, expireTime)
            apply()
        }
    }
}

fun SecureHttpClient.saveToken(pref: SharedPreferences?, data: String?) {
    parseAndStoreToken(pref, data)
}

fun String.md5() : String {
    return MD5.md5(this)
}

fun SecureHttpClient.get(params: Any, header: Map<String, String>, resultListener: CancelableCallback) {
    request2(HttpMethod.GET, params, header, resultListener)
}

fun SecureHttpClient.post(params: Any, header: Map<String, String>, resultListener: CancelableCallback) {
    request2(HttpMethod.POST, params, header, resultListener)
}

fun SecureHttpClient.request2(method: HttpMethod, params: Any, header: Map<String, String>, resultListener: CancelableCallback){

    var requestParams: RequestParams

    val baseUrl = this.baseUrl.toString()

    var content: String = ""

    if(method==HttpMethod.GET && params is Map<*, *>){
        // For the map a=1, b=x this builds "a=1&b=x"; the trailing ampersand is removed, and an
        // empty map gives an empty string.
        content = StringBuilder().run{
            requestParams = RequestParams(baseUrl)
            requestParams.method = HttpMethod.GET
            params.forEach {
                requestParams.addQueryStringParameter(it.key as String, it.value)
                append(it.key)
                append("=")
                append(it.value)
                append("&")
            }
            if (length > 0) deleteCharAt(length -1)
            toString()
        }
    }else{
        content =  when(params){
            is List<*> -> JSONArray(params).toString()
            is Map<*, *> -> JSONObject(params).toString()
            else -> ""
        }
        // Any method other than GET, or GET with non-map params, sets POST and a body on the
        // request parameters.
        requestParams = RequestParams(baseUrl)
        requestParams.method = HttpMethod.POST
        requestParams.setBodyContent(content)
    }
    // "X-Sign" carries the MD5 of its value followed by the request content
    header.forEach{
        when (it.key) {
            "X-Sign" -> requestParams.setHeader(it.key, "${it.value}${content}".md5())
            else -> requestParams.setHeader(it.key, it.value)
        }
    }
    requestParams.setProxy(Proxy.NO_PROXY)
    resultListener.onStart()

    // The Cancelable that xUtils returns is handed to the listener so it can cancel this request.
    resultListener.setCancelable(org.xutils.x.http().request(method, requestParams, object: Callback.CommonCallback<String?>{

        var success = false
        var message: String? = null

        override fun onSuccess(result: String?) {
            LogUtil.i(" requestResult:success()\nresult:$result")
            success = true
            message = result
        }

        override fun onCancelled(cex: Callback.CancelledException) {
            LogUtil.i(" requestResult:onCancelled()\nresult:$cex")
            success = false
        }

        override fun onError(ex: Throwable, isOnCallback: Boolean) {
            LogUtil.i(" requestResult:error()\nresult:$ex")
            success = false
            message = ex.localizedMessage
        }

        // Reports from the flags the earlier callback left; after a cancellation, message stays
        // null.
        override fun onFinished() {
            resultListener.onResult(success, message)
        }

    }))
}
