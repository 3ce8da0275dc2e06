/*
 * Implements Networking by building a new SecureHttpClient for each call's URL and wrapping the
 * caller's completion in a callback class. Each of these callbacks parses a successful body with
 * parseJsonObject or turns a failure body into an Exception. fetchRaw is the one path that returns
 * its result directly instead of through a completion.
 */
package com.mivitro.connected.impl

import com.mivitro.connected.CommonDependencies
import com.mivitro.connected.Utils.HttpService
import com.mivitro.connected.Utils.Networking
import com.mivitro.http.SecureHttpClient
import com.mivitro.http.get
import com.mivitro.http.post
import java.net.URL

class INetworking(dependencies: CommonDependencies) : Networking(dependencies) {
    /**
     * Starts null, and nothing in this class assigns it.
     */
    override var httpService: HttpService? = null

    override fun performGetWithHeaders(
        url: URL,
        params: Any,
        header: Map<String, String>,
        completion: (response: Any?, error: Exception?) -> Unit
    ) {
        val httpClient = SecureHttpClient(url)
        httpClient.get(params, header, ParamsCallback(completion))
    }

    override fun performGet(url: URL, completion: (response: Any?, error: Exception?) -> Unit) {
        val httpClient = SecureHttpClient(url)
        // Requests the URL as given, with no params or headers.
        httpClient.getFromBaseUrl(GetCallback(completion))
    }

    override fun performPostWithHeaders(
        url: URL,
        params: Any,
        header: Map<String, String>,
        completion: (response: Any?, error: Exception?) -> Unit
    ) {
        val httpClient = SecureHttpClient(url)
        httpClient.post(params, header, PutCallback(completion))
    }

    override fun performPost(
        url: URL,
        params: Map<String, Any?>,
        completion: (response: Any?, error: Exception?) -> Unit
    ) {
        val httpClient = SecureHttpClient(url)
        httpClient.postForm(params, MapCallback(completion))
    }


    /**
     * Returns the body as a String from the call itself, so the calling thread waits for the
     * request to finish.
     */
    override fun fetchRaw(url: URL, params: Map<String, Any?>): String? {
        val httpClient = SecureHttpClient(url)
        return httpClient.postSyncForm(params, String::class.java)
    }
}
