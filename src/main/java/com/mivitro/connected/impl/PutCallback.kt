/*
 * Converts the request outcome for the completion: parsed JSON with a null error when it succeeds,
 * otherwise null plus an Exception whose message is the result.
 */
package com.mivitro.connected.impl

import com.mivitro.http.CancelableCallback
import com.mivitro.logassitant.parseJsonObject

class PutCallback(private val completion: (response: Any?, error: Exception?) -> Unit) :
    CancelableCallback() {
    override fun onResult(success: Boolean, result: String?) {
        completion.invoke(if (success) parseJsonObject(result) else null,
            if (!success) Exception(result) else null)
    }
}
