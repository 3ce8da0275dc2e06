package com.mivitro.zkpage

import android.app.Activity
import com.mivitro.connected.Entities.Failure
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Utils.ResponseParser
import com.mivitro.connected.impl.factory
import com.mivitro.http.CancelableCallback
import com.mivitro.http.SecureHttpClient
import com.mivitro.logassitant.logWarn
import com.mivitro.logassitant.parseJsonObject

/**
 * The pages' own requests to the ZK backend: a route name ("user", "wallet") is posted as a form
 * to the API base that setHost derives, and the answer is read as the SDK reads its own.
 */
object Http {

    /**
     * A host without a scheme is reached over https. The web pages live at the base, the API
     * under "api/".
     */
    fun setHost(host: String) {
        WebHost = host
        ApiHost = host
        HttpsWeb = if (host.startsWith("http")) host.trimEnd('/') else "https://" + host.trimEnd('/')
        HttpsApi = HttpsWeb + "/" + ResponseParser.apiPrefix
        client = SecureHttpClient(HttpsApi)
    }

    fun request(name: String, params: Map<String, Any?>, completion: (Result<Map<String, Any>>) -> Unit) {
        logWarn("请求接口 $HttpsApi$name")
        SecureHttpClient(HttpsApi + name).postForm(params.mapValues { it.value ?: "" }, object : CancelableCallback() {
            override fun onResult(success: Boolean, message: String?) {
                val data = if (success) parseJsonObject(message) else null
                completion(ResponseParser.parseResponse(data, if (success) null else Exception(message), name))
            }
        })
    }

    fun showError(activity: Activity, failure: Failure<*>) {
        factory.showTimedProgress("${failure.title}，${failure.desc}", activity, 1.5)
    }
}
