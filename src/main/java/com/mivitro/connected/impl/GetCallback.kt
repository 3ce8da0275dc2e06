/*
 * Hands the completion either the parsed JSON of a successful result with a null error, or a null
 * response with an Exception whose message is the result text.
 */
package com.mivitro.connected.impl

import com.mivitro.http.CancelableCallback
import com.mivitro.logassitant.parseJsonObject

class GetCallback(private val completion: (response: Any?, error: Exception?) -> Unit) :
    CancelableCallback() {
    override fun onResult(success: Boolean, result: String?) {
        completion.invoke(if (success) parseJsonObject(result) else null,
            if (!success) Exception(result) else null)
    }
}
