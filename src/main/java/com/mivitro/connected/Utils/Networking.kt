/*
 * Builds request URLs from the weakly held dependencies, logs each request and passes the sending
 * to the subclass's perform methods and fetchRaw. Each raw result and exception goes through
 * ResponseParser.parseResponse before it reaches the caller. The get and post calls that take
 * headers copy the X-B3-TraceId header into the shared ResponseParser.fallbackInfo, both before
 * sending and again inside the callback. When buildUrl yields null, the async methods return
 * without calling completion, and requestSync returns null.
 */
package com.mivitro.connected.Utils

import com.mivitro.connected.CommonDependencies
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.getString
import com.mivitro.logassitant.logWarn
import com.mivitro.logassitant.parseJsonObject
import java.lang.ref.WeakReference
import java.net.URL

abstract class Networking(dependencies: CommonDependencies) {
    /**
     * Held weakly, so once the dependencies are collected buildUrl returns null and every request
     * made after that is dropped.
     */
    var dependencies: WeakReference<CommonDependencies> =
        WeakReference<CommonDependencies>(dependencies)

    abstract var httpService: HttpService?

    /**
     * The service whose requests this networking sends.
     */
    fun register(service: HttpService) {
        // Only assigns the abstract httpService property; how it is used is up to the subclass.
        httpService = service
    }

    fun get(
        path: String,
        params: Any,
        header: Map<String, String>,
        completion: (Result<Map<String, Any>>) -> Unit,
    ) {
        val url = buildUrl(path)
        // fallbackInfo is shared across all requests, so it holds the trace id of whichever
        // request set it last.
        ResponseParser.fallbackInfo = header.getString("X-B3-TraceId")
        logWarn("请求接口 $url")
        logWarn("请求追踪 ${ResponseParser.fallbackInfo}")
        logWarn("请求参数 $params")
        url?.let {
            val self by WeakReferenceDelegate(this)
            performGetWithHeaders(
                url,
                params,
                header,
                { data, error ->
                    ResponseParser.fallbackInfo = header.getString("X-B3-TraceId")
                    // The trace id is set again because another request may have overwritten the
                    // shared fallbackInfo while this one was waiting.
                    completion(ResponseParser.parseResponse(data, error, path))
                }
            )
        }
    }

    /**
     * No headers are sent here, and fallbackInfo keeps whatever value the last request with
     * headers left.
     */
    fun get(path: String, completion: (Result<Map<String, Any>>) -> Unit) {
        val url = buildUrl(path)
        logWarn("请求接口 $url")
        url?.let {
            val self by WeakReferenceDelegate(this)
            performGet(url) { data, error ->
                completion(ResponseParser.parseResponse(data, error, path))
            }
        }
    }

    /**
     * A path starting with "http" is used as a full URL. Any other path is appended to
     * makeHttps(flag), so "/a" becomes makeHttps(flag) + "/a". The URL constructor throws if the
     * result is malformed.
     */
    fun buildUrl(path: String): URL? {
        val dependencies = dependencies.get() ?: return null
        val host = dependencies.makeHost()
        if (path.startsWith("http")) {
            return URL(path)
        }
        // A missing "flag" value, or one that is not a String, becomes "".
        val flag = dependencies.makeDevice().value("flag") as? String ?: ""
        val h = dependencies.makeHttps(flag) + path
        return URL(h)
    }

    fun post(
        path: String,
        params: Any,
        header: Map<String, String>,
        completion: (Result<Map<String, Any>>) -> Unit,
    ) {
        val url = buildUrl(path)
        ResponseParser.fallbackInfo = header.getString("X-B3-TraceId")
        logWarn("请求接口 $url")
        logWarn("请求追踪 ${ResponseParser.fallbackInfo}")
        logWarn("请求参数 $params")
        url?.let {
            val self by WeakReferenceDelegate(this)
            performPostWithHeaders(
                url,
                params,
                header
            ) { data, error ->
                ResponseParser.fallbackInfo = header.getString("X-B3-TraceId")
                completion(ResponseParser.parseResponse(data, error, path))
            }
        }
    }

    /**
     * Unlike the header variant, this one leaves fallbackInfo untouched.
     */
    fun post(path: String, params: Map<String, Any?>, completion: (Result<Map<String, Any>>) -> Unit) {
        val url = buildUrl(path)
        logWarn("请求接口 $url")
        logWarn("请求参数 $params")
        url?.let {
            performPost(
                url,
                params
            ) { data, error ->
                completion(ResponseParser.parseResponse(data, error, path))
            }
        }
    }

    abstract fun performGetWithHeaders(
        url: URL,
        params: Any,
        header: Map<String, String>,
        callback: (Any?, Exception?) -> Unit,
    )

    abstract fun performGet(url: URL, callback: (Any?, Exception?) -> Unit)

    abstract fun performPostWithHeaders(
        url: URL,
        params: Any,
        header: Map<String, String>,
        callback: (Any?, Exception?) -> Unit,
    )

    abstract fun performPost(
        url: URL,
        params: Map<String, Any?>,
        callback: (Any?, Exception?) -> Unit,
    )

    /**
     * Blocking call whose returned body text requestSync parses as a JSON object.
     */
    abstract fun fetchRaw(url: URL, params: Map<String, Any?>): String?

    fun requestSync(path: String, params: Map<String, Any?>): Result<Map<String, Any>>? {
        // Returns null rather than a failed Result when no URL can be built.
        val url = buildUrl(path) ?: return null
        logWarn("请求接口 $url")
        logWarn("请求参数 $params")

        var data: Any?
        var error: Exception?

        // Failures of the request itself and of parsing both end up as the error
        try {
            data = parseJsonObject(fetchRaw(url, params))
            // A body that does not parse as an object still becomes an error, so parseResponse
            // never sees a null with no error.
            if (data == null) {
                error = Exception("数据转化失败")
            } else {
                error = null
            }
        } catch (e: Exception) {
            data = null
            error = e
        }

        return ResponseParser.parseResponse(data, error, path)
    }

}
