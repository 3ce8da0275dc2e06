/*
 * On success, the completion receives the parsed JSON body and no error. On failure it receives no
 * response and an Exception built from the result.
 */
package com.mivitro.connected.impl

import com.mivitro.http.CancelableCallback
import com.mivitro.logassitant.parseJsonObject

class ParamsCallback(private val completion: (response: Any?, error: Exception?) -> Unit) :
    CancelableCallback() {
    override fun onResult(success: Boolean, result: String?) {
        completion.invoke(if (success) parseJsonObject(result) else null,
            if (!success) Exception(result) else null)
    }
}
